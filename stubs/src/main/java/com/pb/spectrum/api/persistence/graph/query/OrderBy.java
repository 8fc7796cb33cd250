/*
 * Stand-in for the platform's graph runtime (see README): a sort key of a graph statement.
 */
package com.pb.spectrum.api.persistence.graph.query;

public class OrderBy {

    private final Operand operand;
    private final boolean ascending;

    private OrderBy(Operand operand, boolean ascending) {
        this.operand = operand;
        this.ascending = ascending;
    }

    public static OrderBy orderBy(Operand operand, boolean ascending) {
        return new OrderBy(operand, ascending);
    }

    String toCypher(GraphStatement statement) {
        return operand.toCypher(statement) + (ascending ? " ASC" : " DESC");
    }
}
