/*
 * Groups three strings into the key used by ExpirationConfiguration. It is Serializable and has no
 * setters, so its parts are fixed once built.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;

/**
 * Composite id of a product resource: product, module and resource name.
 */
public class ProductResourceIdentifier implements Serializable {

    private String product;

    private String module;

    private String name;

    /**
     * Leaves all three parts null.
     */
    public ProductResourceIdentifier() {
    }

    public ProductResourceIdentifier(String product, String module, String name) {
        this.product = product;
        this.module = module;
        this.name = name;
    }

    public String getProduct() {
        return product;
    }

    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }
}
