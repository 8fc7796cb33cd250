package com.pb.spectrum.platform.server.config.persistence.api.product;

/**
 * Stores product data extraction locations.
 */
public interface ProductDataExtractionPersistenceManager {
}
