/*
 * Stand-in for the platform's graph runtime (see README): the length of a variable-length edge.
 */
package com.pb.spectrum.api.persistence.graph.query;

public class Length {

    private final String cypher;

    private Length(String cypher) {
        this.cypher = cypher;
    }

    /** Any number of edges, at least one. */
    public static Length any() {
        return new Length("*");
    }

    String toCypher() {
        return cypher;
    }
}
