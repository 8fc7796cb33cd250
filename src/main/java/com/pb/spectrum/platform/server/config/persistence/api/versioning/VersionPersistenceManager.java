/*
 * Generic over the version type T. addVersion returns the id that loadVersion, getEntityType,
 * updateVersionMetadata and removeVersion take, and listVersions returns id and version-name
 * descriptors for a named entity of a given type.
 */
package com.pb.spectrum.platform.server.config.persistence.api.versioning;

import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.VersionDescriptor;

import java.util.List;

/**
 * Version operations for flows of any entity type.
 */
public interface VersionPersistenceManager<T> {

    T loadVersion(String versionId);

    EntityType getEntityType(String versionId);

    List<VersionDescriptor> listVersions(String entityName, EntityType entityType);

    String addVersion(T version);

    void updateVersionMetadata(String versionId, String name, String comment);

    void removeVersion(String versionId);
}
