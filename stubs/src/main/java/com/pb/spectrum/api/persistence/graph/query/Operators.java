/*
 * Stand-in for the platform's graph runtime (see README): the conditions of where clauses.
 */
package com.pb.spectrum.api.persistence.graph.query;

import com.pb.spectrum.api.persistence.graph.Direction;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Operators {

    public static Operator eq(Operand left, Operand right) {
        return statement -> left.toCypher(statement) + " = " + right.toCypher(statement);
    }

    public static Operator neq(Operand left, Operand right) {
        return statement -> left.toCypher(statement) + " <> " + right.toCypher(statement);
    }

    public static Operator and(Operator... operators) {
        return join(" AND ", operators);
    }

    public static Operator or(Operator... operators) {
        return join(" OR ", operators);
    }

    public static Operator not(Operator operator) {
        return statement -> "NOT (" + operator.toCypher(statement) + ")";
    }

    public static Operator contains(Operand operand, String text) {
        return statement -> operand.toCypher(statement) + " CONTAINS " + statement.parameter(text);
    }

    /** True when the vertex has an edge of this type in the direction. */
    public static Operator hasRelationship(Operand vertex, String type, Direction direction) {
        return statement -> "EXISTS { (" + vertex.toCypher(statement) + ")"
                + VertexCriteria.edge(direction, ":" + GraphStatement.quote(type)) + "() }";
    }

    private static Operator join(String separator, Operator... operators) {
        return statement -> Arrays.stream(operators).map(o -> o.toCypher(statement)).collect(Collectors.joining(separator, "(", ")"));
    }
}
