package com.pb.spectrum.platform.server.config.persistence.api.processflow;

/**
 * Records the files that process flow activities read and write.
 */
public interface JobActivityDataSourcePersistenceManager {
}
