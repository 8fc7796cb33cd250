package com.pb.spectrum.platform.server.config.persistence.api.resource;

/**
 * Stores product resource products.
 */
public interface ProductResourceProductPersistenceManager {
}
