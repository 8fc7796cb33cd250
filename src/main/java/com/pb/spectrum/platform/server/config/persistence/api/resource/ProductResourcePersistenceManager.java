/*
 * Covers three levels of product resources: products by product name, modules by product and
 * module name, and instances by product, module and name. Each level has its own persist overload
 * that returns the stored object. getResourceId and getModuleId return string ids for an instance
 * or a module.
 */
package com.pb.spectrum.platform.server.config.persistence.api.resource;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceInstance;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceModule;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceProduct;

import java.util.Collection;

/**
 * Stores product resource products, modules and instances.
 */
public interface ProductResourcePersistenceManager {

    ProductResourceInstance findInstance(String product, String module, String name);

    ProductResourceInstance persist(ProductResourceInstance configuration);

    /**
     * Listing exists only for instances and modules, not for products.
     */
    Collection<ProductResourceInstance> listAllInstances();

    Collection<ProductResourceModule> listAllModules();

    void remove(String product, String module, String name);

    ProductResourceModule findModule(String productName, String moduleName);

    ProductResourceProduct findProduct(String productName);

    ProductResourceProduct persist(ProductResourceProduct productResourceProduct);

    ProductResourceModule persist(ProductResourceModule module);

    String getResourceId(String product, String module, String name);

    String getModuleId(String product, String module);
}
