package com.pb.spectrum.platform.server.config.persistence.api.stage;

import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;

/**
 * Stores stage type definitions, keyed by name, and their links to dataflow versions.
 */
public interface StagePersistenceManager {

    StageTypeDefinition save(StageTypeDefinition stageTypeDefinition);

    void deleteByName(String stageName);

    StageTypeDefinition findByName(String stageName);

    void removeRelationshipStageDataflowVersion(String stageName);

    void addRelationshipStageDataflowVersion(String stageName, String dataflowId);
}
