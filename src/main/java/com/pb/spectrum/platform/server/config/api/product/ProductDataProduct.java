package com.pb.spectrum.platform.server.config.api.product;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A product that has product data, keyed by its name.
 */
@NodeEntity
public class ProductDataProduct {

    @Id
    private String name;

    protected ProductDataProduct() {
    }

    public ProductDataProduct(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
