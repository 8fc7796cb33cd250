/*
 * Stand-in for the platform's graph runtime (see README): gives the graph of the embedded
 * database and statement builders.
 */
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;

import org.neo4j.graphdb.GraphDatabaseService;

public class GraphProvider {

    private final Graph graph;

    public GraphProvider(GraphDatabaseService database) {
        this.graph = new Graph(database);
    }

    public Graph getGraph() {
        return graph;
    }

    public GraphStatementBuilder getGraphStatementBuilder() {
        return new GraphStatementBuilder();
    }
}
