package com.pb.spectrum.platform.server.config.persistence.api.product;

/**
 * Stores product data products, components and instances.
 */
public interface ProductDataPersistenceManager {
}
