/*
 * Stand-in for the platform's graph runtime (see README): a relationship returned by a graph
 * statement, known by its element id.
 */
package com.pb.spectrum.api.persistence.graph;

public class Edge {

    private final String id;

    public Edge(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
