package com.pb.spectrum.productsdk.api.separator;

import java.io.Serializable;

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
}
