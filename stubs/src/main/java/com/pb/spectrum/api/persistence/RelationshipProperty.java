/*
 * Stand-in for the platform's persistence runtime (see README): a property set on an edge.
 */
package com.pb.spectrum.api.persistence;

public class RelationshipProperty {

    private final String name;
    private final Object value;

    private RelationshipProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static RelationshipProperty eq(String name, Object value) {
        return new RelationshipProperty(name, value);
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }
}
