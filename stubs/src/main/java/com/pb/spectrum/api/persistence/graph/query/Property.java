/*
 * Stand-in for the platform's graph runtime (see README): a property a vertex or edge must have.
 */
package com.pb.spectrum.api.persistence.graph.query;

public class Property {

    private final String name;
    private final Object value;

    private Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static Property eq(String name, Object value) {
        return new Property(name, value);
    }

    String toCypher(GraphStatement statement) {
        return GraphStatement.quote(name) + ": " + statement.parameter(value);
    }
}
