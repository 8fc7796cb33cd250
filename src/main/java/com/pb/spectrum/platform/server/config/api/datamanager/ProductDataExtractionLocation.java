/*
 * A node keyed by the product name that records where that product's data is extracted to. The
 * no-argument constructor leaves both fields null.
 */
package com.pb.spectrum.platform.server.config.api.datamanager;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * Where a product's data is extracted to, keyed by the product name.
 */
@NodeEntity
public class ProductDataExtractionLocation {

    @Id
    private String productName;

    private String location;

    public ProductDataExtractionLocation() {
    }

    public ProductDataExtractionLocation(String productName, String location) {
        this.productName = productName;
        this.location = location;
    }

    public String getProductName() {
        return productName;
    }

    public String getLocation() {
        return location;
    }
}
