package com.pb.spectrum.platform.server.config.api.resource;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A product that owns resources; its id is its plain name.
 */
@NodeEntity
public class ProductResourceProduct {

    @Id
    private String name;

    protected ProductResourceProduct() {
    }

    public ProductResourceProduct(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
