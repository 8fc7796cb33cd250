package com.pb.spectrum.platform.server.config.persistence.api.dataflow;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInfo;

/**
 * Keeps the metadata edges of the versions of a dataflow.
 */
public interface DataflowVersionMetadataPersistenceManager {

    void persist(DataflowInfo dataflowInfo);

    void delete(DataflowInfo dataflowInfo);
}
