/*
 * Stand-in for the platform's graph runtime (see README): a path pattern of vertices joined by
 * edges, ending at a vertex.
 */
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class VertexCriteria {

    private final List<Function<GraphStatement, String>> parts = new ArrayList<>();

    VertexCriteria(String alias, String... labels) {
        vertex(alias, labels);
    }

    public VertexCriteria vertexProperties(Property... properties) {
        parts.add(statement -> " {" + Arrays.stream(properties).map(p -> p.toCypher(statement)).collect(Collectors.joining(", ")) + "}");
        return this;
    }

    public EdgeCriteria relatesTo(Direction direction, String alias, String... types) {
        return relatesTo(direction, alias, null, types);
    }

    public EdgeCriteria relatesTo(Direction direction, String alias, Length length, String... types) {
        String edge = (alias == null ? "" : alias) + (types.length == 0 ? "" : ":" + Arrays.stream(types).map(GraphStatement::quote)
                .collect(Collectors.joining("|"))) + (length == null ? "" : length.toCypher());
        parts.add(statement -> ")" + edge(direction, edge) + "(");
        return new EdgeCriteria(this);
    }

    VertexCriteria vertex(String alias, String... labels) {
        parts.add(statement -> alias + Arrays.stream(labels).map(label -> ":" + GraphStatement.quote(label)).collect(Collectors.joining()));
        return this;
    }

    String toCypher(GraphStatement statement) {
        return "(" + parts.stream().map(part -> part.apply(statement)).collect(Collectors.joining()) + ")";
    }

    static String edge(Direction direction, String edge) {
        return (direction == Direction.INCOMING ? "<-[" : "-[") + edge + (direction == Direction.OUTGOING ? "]->" : "]-");
    }
}
