/*
 * Stand-in for the platform's graph runtime (see README): a Cypher statement written in call
 * order; every value goes in as a parameter.
 */
package com.pb.spectrum.api.persistence.graph.query;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GraphStatement {

    private final StringBuilder cypher = new StringBuilder();
    private final Map<String, Object> parameters = new HashMap<>();

    GraphStatement() {
    }

    GraphStatement(String procedure, Parameter... parameters) {
        cypher.append(procedure);
        for (Parameter parameter : parameters) {
            this.parameters.put(parameter.getName(), parameter.getValue());
        }
    }

    public GraphStatement match(VertexCriteria... criteria) {
        return append("MATCH " + join(criteria, c -> c.toCypher(this)));
    }

    public GraphStatement optionalMatch(VertexCriteria... criteria) {
        return append("OPTIONAL MATCH " + join(criteria, c -> c.toCypher(this)));
    }

    public GraphStatement where(Operator operator) {
        return append("WHERE " + operator.toCypher(this));
    }

    public GraphStatement with(Result... results) {
        return append("WITH " + join(results, r -> r.toCypher(this)));
    }

    public GraphStatement merge(String from, String type, String to, Property... properties) {
        String values = properties.length == 0 ? "" : " {" + join(properties, p -> p.toCypher(this)) + "}";
        return append("MERGE (" + from + ")-[:" + quote(type) + values + "]->(" + to + ")");
    }

    public GraphStatement delete(boolean detach, Results.AliasResult... aliases) {
        return append((detach ? "DETACH DELETE " : "DELETE ") + join(aliases, a -> a.toCypher(this)));
    }

    public GraphStatement set(Operand field, Object value) {
        return append("SET " + field.toCypher(this) + " = " + parameter(value));
    }

    public GraphStatement returnValue(Result... results) {
        return append("RETURN " + join(results, r -> r.toCypher(this)));
    }

    public GraphStatement orderBy(OrderBy... orderBy) {
        return append("ORDER BY " + join(orderBy, o -> o.toCypher(this)));
    }

    public GraphStatement skip(int skip) {
        return append("SKIP " + parameter(skip));
    }

    public GraphStatement limit(int limit) {
        return append("LIMIT " + parameter(limit));
    }

    public String getCypher() {
        return cypher.toString();
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    /** Adds a value as a new parameter and returns its reference. */
    String parameter(Object value) {
        String name = "p" + parameters.size();
        parameters.put(name, value);
        return "$" + name;
    }

    static String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    private GraphStatement append(String clause) {
        cypher.append(cypher.length() == 0 ? "" : " ").append(clause);
        return this;
    }

    private static <T> String join(T[] items, Function<T, String> render) {
        return Arrays.stream(items).map(render).collect(Collectors.joining(", "));
    }
}
