/*
 * Stand-in for the platform's persistence runtime (see README): a where condition, a property
 * compared with a value, or conditions joined by AND or OR.
 */
package com.pb.spectrum.api.persistence.query;

public class Clause {

    private final String operator;
    private final String name;
    private final Object value;
    private final Clause[] clauses;

    Clause(String operator, String name, Object value, Clause[] clauses) {
        this.operator = operator;
        this.name = name;
        this.value = value;
        this.clauses = clauses;
    }

    public String getOperator() {
        return operator;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Clause[] getClauses() {
        return clauses;
    }
}
