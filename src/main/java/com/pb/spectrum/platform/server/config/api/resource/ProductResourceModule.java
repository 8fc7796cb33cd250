/*
 * Stores a product module under a key built from its product and module names.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A module of a product; its id is productName + ":" + moduleName.
 */
@NodeEntity
public class ProductResourceModule {

    @Id
    private String id;

    private String productName;

    private String moduleName;

    protected ProductResourceModule() {
    }

    public ProductResourceModule(String productName, String moduleName) {
        // Product "P" and module "M" give "P:M", the same prefix ProductResourceInstance builds
        // for resources of that module; a null name is joined in as the text "null".
        this.id = productName + ":" + moduleName;
        this.productName = productName;
        this.moduleName = moduleName;
    }

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
