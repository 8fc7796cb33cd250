/*
 * Stores an installed instance of a product data component by id, with qualifier and vintage
 * strings. It links to its ProductDataComponent, which in turn links to its ProductDataProduct.
 * Every value is set once in the constructor and only read afterward.
 */
package com.pb.spectrum.platform.server.config.api.product;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

/**
 * One installed instance of a product data component.
 */
@NodeEntity
public class ProductDataInstance {

    @Id
    private String id;

    private String qualifier;

    private String vintage;

    @Relationship(name = "component")
    private ProductDataComponent component;

    /**
     * Leaves every field null.
     */
    protected ProductDataInstance() {
    }

    public ProductDataInstance(String id, String qualifier, String vintage, ProductDataComponent component) {
        this.id = id;
        this.qualifier = qualifier;
        this.vintage = vintage;
        this.component = component;
    }

    public String getId() {
        return id;
    }

    public String getQualifier() {
        return qualifier;
    }

    public String getVintage() {
        return vintage;
    }

    public ProductDataComponent getComponent() {
        return component;
    }
}
