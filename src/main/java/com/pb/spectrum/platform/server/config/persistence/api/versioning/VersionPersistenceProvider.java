package com.pb.spectrum.platform.server.config.persistence.api.versioning;

/**
 * Loads, adds and removes the versions of one entity type; handed in by the library's caller.
 */
public interface VersionPersistenceProvider<T> {

    T loadVersion(String versionId);

    String addVersion(T version);

    void removeVersion(String versionId);
}
