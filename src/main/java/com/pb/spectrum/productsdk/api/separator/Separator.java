/*
 * Node entity keyed by a composite SeparatorKey of type and name, holding one value string. Both
 * fields are set only by the two-argument constructor, and there are no setters.
 */
package com.pb.spectrum.productsdk.api.separator;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A separator value stored under its type and name.
 */
@NodeEntity
public class Separator {

    @Id
    private SeparatorKey key;

    private String value;

    public Separator() {
    }

    public Separator(SeparatorKey key, String value) {
        this.key = key;
        this.value = value;
    }

    public SeparatorKey getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
