package com.pb.spectrum.platform.server.config.persistence.api.stage;

/**
 * Keeps the metadata edges between a stage type and the dataflow stages that use it.
 */
public interface StageTypeMetadataPersistenceManager {

    void persist(StageTypeInfo stageTypeInfo);

    void delete(StageTypeInfo stageTypeInfo);
}
