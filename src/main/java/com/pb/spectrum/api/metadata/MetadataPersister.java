package com.pb.spectrum.api.metadata;

/**
 * Records, and withdraws, metadata about a saved or removed part of a flow.
 */
public interface MetadataPersister<T> {

    void persist(T info);

    void remove(T info);
}
