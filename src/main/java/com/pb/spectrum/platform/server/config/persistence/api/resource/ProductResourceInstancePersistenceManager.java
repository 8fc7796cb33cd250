/*
 * Every call addresses an instance by the triple of product, module and name. getResourceId maps
 * that triple to a string id, and findAllByProductAndModule leaves out the name and returns an
 * Iterable.
 */
package com.pb.spectrum.platform.server.config.persistence.api.resource;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceInstance;

/**
 * Stores product resource instances, keyed by product, module and name.
 */
public interface ProductResourceInstancePersistenceManager {

    ProductResourceInstance findByProductAndModuleAndId(String product, String module, String name);

    void remove(String product, String module, String name);

    String getResourceId(String product, String module, String name);

    Iterable<ProductResourceInstance> findAllByProductAndModule(String product, String module);
}
