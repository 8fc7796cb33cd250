/*
 * Stand-in for the platform's graph runtime (see README): the operands of conditions and orders.
 */
package com.pb.spectrum.api.persistence.graph.query;

public class Operands {

    public static Operand field(String alias, String field) {
        return statement -> alias + "." + GraphStatement.quote(field);
    }

    public static Operand value(Object value) {
        return statement -> statement.parameter(value);
    }

    public static Operand alias(String alias) {
        return statement -> alias;
    }

    public static Operand toLower(Operand operand) {
        return statement -> "toLower(" + operand.toCypher(statement) + ")";
    }
}
