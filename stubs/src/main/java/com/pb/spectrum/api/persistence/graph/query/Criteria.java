/*
 * Stand-in for the platform's graph runtime (see README): starts a path pattern.
 */
package com.pb.spectrum.api.persistence.graph.query;

public class Criteria {

    public static VertexCriteria match(String alias, String... labels) {
        return new VertexCriteria(alias, labels);
    }
}
