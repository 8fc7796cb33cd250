package com.pb.spectrum.platform.server.config.persistence.api.resource;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceModule;

/**
 * Stores product resource modules, keyed by product and module name.
 */
public interface ProductResourceModulePersistenceManager {

    ProductResourceModule findByProductAndName(String productName, String moduleName);

    String getModuleId(String product, String module);
}
