package com.pb.spectrum.api.metadata;

import java.util.List;

/**
 * Gives the metadata persisters for a type of metadata and a name ("*" for all); handed in by the
 * library's caller.
 */
public interface MetadataPersisterProvider {

    <T> List<MetadataPersister<T>> getMetadataPersisters(Class<T> type, String name);
}
