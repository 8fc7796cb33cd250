/*
 * Stores a resource that sits under a module under a product, keeping the three names alongside a
 * key built from them.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A named resource of a product module; its id is productName + ":" + moduleName + ":" + name.
 */
@NodeEntity
public class ProductResourceInstance {

    @Id
    private String id;

    private String productName;

    private String moduleName;

    private String name;

    protected ProductResourceInstance() {
    }

    public ProductResourceInstance(String productName, String moduleName, String name) {
        // Joins the three names with colons: product "P", module "M" and name "R" give "P:M:R",
        // which is ProductResourceModule's "P:M" with ":R" appended. A null part becomes the text
        // "null" through string concatenation.
        this.id = productName + ":" + moduleName + ":" + name;
        this.productName = productName;
        this.moduleName = moduleName;
        this.name = name;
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

    public String getName() {
        return name;
    }
}
