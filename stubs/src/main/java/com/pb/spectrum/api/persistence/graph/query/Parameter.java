/*
 * Stand-in for the platform's graph runtime (see README): a named argument of a stored procedure.
 */
package com.pb.spectrum.api.persistence.graph.query;

public class Parameter {

    private final String name;
    private final Object value;

    private Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static Parameter eq(String name, Object value) {
        return new Parameter(name, value);
    }

    String getName() {
        return name;
    }

    Object getValue() {
        return value;
    }
}
