/*
 * Configurations are listed as a collection and saved whole; they are found or deleted by log
 * name, which findById takes as its id.
 */
package com.pb.spectrum.platform.server.config.persistence.api.logging;

import com.pb.spectrum.platform.server.config.api.logging.LoggingConfiguration;

import java.util.Collection;

/**
 * Stores logging configurations keyed by log name.
 */
public interface LoggingPersistenceManager {

    Collection<LoggingConfiguration> listLoggingConfigurations();

    void save(LoggingConfiguration config);

    void delete(String logName);

    LoggingConfiguration findById(String logName);
}
