/*
 * Versions are loaded by id and added through addVersion, which returns a string id; loadExposed
 * finds a version by entity name.
 */
package com.pb.spectrum.platform.server.config.persistence.api.processflow;

import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;

/**
 * Stores process flows and their versions.
 */
public interface ProcessFlowPersistenceManager {

    ProcessFlowVersionDefinition loadVersion(String versionId);

    String addVersion(ProcessFlowVersionDefinition processFlowVersionDefinition);

    ProcessFlowVersionDefinition loadExposed(String entityName);
}
