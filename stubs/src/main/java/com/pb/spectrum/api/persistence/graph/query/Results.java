/*
 * Stand-in for the platform's graph runtime (see README): the items of WITH and RETURN clauses.
 */
package com.pb.spectrum.api.persistence.graph.query;

public class Results {

    public static Column field(String alias, String field) {
        return new Column(Operands.field(alias, field));
    }

    public static Column count() {
        return new Column(statement -> "count(*)");
    }

    /** Distinct rows; it must be the first item returned. */
    public static Column distinct(Operand operand) {
        return new Column(statement -> "DISTINCT " + operand.toCypher(statement));
    }

    public static AliasResult alias(String alias) {
        return new AliasResult(alias);
    }

    /** A value that is returned under a column name. */
    public static class Column {

        private final Operand value;

        private Column(Operand value) {
            this.value = value;
        }

        public Result as(String name) {
            return statement -> value.toCypher(statement) + " AS " + GraphStatement.quote(name);
        }
    }

    public static class AliasResult implements Result {

        private final String alias;

        private AliasResult(String alias) {
            this.alias = alias;
        }

        @Override
        public String toCypher(GraphStatement statement) {
            return alias;
        }
    }
}
