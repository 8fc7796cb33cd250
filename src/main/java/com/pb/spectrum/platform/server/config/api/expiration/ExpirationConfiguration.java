/*
 * Stores how long one product resource lives, keyed by the composite product, module and name
 * identifier. The day count is the only value that can change after construction.
 */
package com.pb.spectrum.platform.server.config.api.expiration;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;

/**
 * How many days a product resource is kept before it expires.
 */
@NodeEntity
public class ExpirationConfiguration {

    /**
     * The identifier has no setter, so it stays as given to the constructor, or null after the
     * no-argument one.
     */
    @Id
    private ProductResourceIdentifier id;

    private long expirationDays;

    public ExpirationConfiguration() {
    }

    public ExpirationConfiguration(ProductResourceIdentifier id, long expirationDays) {
        this.id = id;
        this.expirationDays = expirationDays;
    }

    public ProductResourceIdentifier getId() {
        return id;
    }

    public long getExpirationDays() {
        return expirationDays;
    }

    /**
     * No range check, so zero or negative day counts are stored exactly as passed.
     */
    public void setExpirationDays(long expirationDays) {
        this.expirationDays = expirationDays;
    }
}
