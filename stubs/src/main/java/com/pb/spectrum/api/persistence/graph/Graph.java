/*
 * Stand-in for the platform's graph runtime (see README): runs graph statements on the embedded
 * database, each in its own transaction. Relationships in results come back as Edges.
 */
package com.pb.spectrum.api.persistence.graph;

import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Relationship;

public class Graph {

    private final GraphDatabaseService database;

    public Graph(GraphDatabaseService database) {
        this.database = database;
    }

    public GraphResult execute(GraphStatement statement) {
        return new GraphResult(run(statement));
    }

    public GraphResult query(GraphStatement statement) {
        return new GraphResult(run(statement));
    }

    public GraphAggregateResult aggregateQuery(GraphStatement statement) {
        return new GraphAggregateResult(run(statement));
    }

    public void remove(Edge edge) {
        database.executeTransactionally("MATCH ()-[r]->() WHERE elementId(r) = $id DELETE r", Map.of("id", edge.getId()));
    }

    private List<Map<String, Object>> run(GraphStatement statement) {
        return database.executeTransactionally(statement.getCypher(), statement.getParameters(), result -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            result.forEachRemaining(row -> {
                Map<String, Object> values = new LinkedHashMap<>();
                row.forEach((column, value) -> values.put(column,
                        value instanceof Relationship ? new Edge(((Relationship) value).getElementId()) : value));
                rows.add(values);
            });
            return rows;
        });
    }
}
