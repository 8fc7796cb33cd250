/*
 * Stand-in for the platform's graph runtime (see README): a path pattern that ends at an edge and
 * continues with the vertex it reaches.
 */
package com.pb.spectrum.api.persistence.graph.query;

public class EdgeCriteria {

    private final VertexCriteria path;

    EdgeCriteria(VertexCriteria path) {
        this.path = path;
    }

    public VertexCriteria vertex(String alias, String... labels) {
        return path.vertex(alias, labels);
    }
}
