package com.pb.spectrum.productsdk.api.separator;

import java.io.Serializable;
import java.util.Objects;

/**
 * Composite id of a separator: its type and name.
 */
public class SeparatorKey implements Serializable {

    private int type;

    private String name;

    public SeparatorKey() {
    }

    public SeparatorKey(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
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
        if (!(o instanceof SeparatorKey)) {
            return false;
        }
        SeparatorKey other = (SeparatorKey) o;
        return type == other.type && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }
}
