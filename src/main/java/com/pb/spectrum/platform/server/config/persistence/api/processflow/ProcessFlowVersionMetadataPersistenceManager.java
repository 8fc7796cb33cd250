package com.pb.spectrum.platform.server.config.persistence.api.processflow;

/**
 * Keeps the activity-type links of process flow versions up to date.
 */
public interface ProcessFlowVersionMetadataPersistenceManager {
}
