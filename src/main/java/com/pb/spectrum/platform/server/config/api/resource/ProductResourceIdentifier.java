package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.Objects;

/**
 * Composite id of a product resource: product, module and resource name.
 */
public class ProductResourceIdentifier implements Serializable {

    private String product;

    private String module;

    private String name;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductResourceIdentifier)) {
            return false;
        }
        ProductResourceIdentifier other = (ProductResourceIdentifier) o;
        return Objects.equals(product, other.product) && Objects.equals(module, other.module)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(product, module, name);
    }
}
