package com.pb.spectrum.platform.server.config.api.product;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

/**
 * A product data component, keyed by its name and related to the product it belongs to.
 */
@NodeEntity
public class ProductDataComponent {

    @Id
    private String name;

    @Relationship(name = "product")
    private ProductDataProduct product;

    protected ProductDataComponent() {
    }

    public ProductDataComponent(String name, ProductDataProduct product) {
        this.name = name;
        this.product = product;
    }

    public String getName() {
        return name;
    }

    public ProductDataProduct getProduct() {
        return product;
    }
}
