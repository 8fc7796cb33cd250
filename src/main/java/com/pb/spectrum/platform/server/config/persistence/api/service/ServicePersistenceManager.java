package com.pb.spectrum.platform.server.config.persistence.api.service;

/**
 * Stores service configurations.
 */
public interface ServicePersistenceManager {
}
