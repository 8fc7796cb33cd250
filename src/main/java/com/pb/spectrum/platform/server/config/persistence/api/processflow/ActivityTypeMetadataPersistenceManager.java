package com.pb.spectrum.platform.server.config.persistence.api.processflow;

/**
 * Links activity types to the process flow activities of that type.
 */
public interface ActivityTypeMetadataPersistenceManager {
}
