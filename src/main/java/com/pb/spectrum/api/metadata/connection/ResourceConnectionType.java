/*
 * A value type whose equality and hash both depend on the type and the name together, so two
 * instances with the same pair find the same map entry.
 */
package com.pb.spectrum.api.metadata.connection;

import java.util.Objects;

/**
 * The type of a resource connection and the name of that type; used as a map key.
 */
public class ResourceConnectionType {

    private final String type;

    private final String name;

    public ResourceConnectionType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResourceConnectionType)) {
            return false;
        }
        ResourceConnectionType other = (ResourceConnectionType) o;
        // Objects.equals makes the comparison null-safe: two instances whose names are both null,
        // with equal types, are equal.
        return Objects.equals(type, other.type) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }
}
