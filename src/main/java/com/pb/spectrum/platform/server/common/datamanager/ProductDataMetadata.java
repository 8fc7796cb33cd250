/*
 * Holds, in final fields, the five strings that describe one product data instance: its id,
 * product, component, qualifier and vintage.
 */
package com.pb.spectrum.platform.server.common.datamanager;

/**
 * Describes one installed product data instance: its id and the product and component it belongs to.
 */
public class ProductDataMetadata {

    private final String id;

    private final String product;

    private final String component;

    private final String qualifier;

    private final String vintage;

    /**
     * The arguments are stored as given, with no checks, so null values stay null and the order of
     * the five arguments must match the field order.
     */
    public ProductDataMetadata(String id, String product, String component, String qualifier, String vintage) {
        this.id = id;
        this.product = product;
        this.component = component;
        this.qualifier = qualifier;
        this.vintage = vintage;
    }

    public String getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }

    public String getComponent() {
        return component;
    }

    public String getQualifier() {
        return qualifier;
    }

    public String getVintage() {
        return vintage;
    }
}
