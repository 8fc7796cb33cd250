/*
 * Stand-in for the platform's persistence runtime (see README): builds statements and their where
 * clauses.
 */
package com.pb.spectrum.api.persistence.query;

public class StatementBuilder {

    private static final Object BIND_MARKER = new Object();

    /** Stands for the next value added with addParameter. */
    public static Object bindMarker() {
        return BIND_MARKER;
    }

    public static Clause eq(String name, Object value) {
        return new Clause("=", name, value, null);
    }

    public static Clause and(Clause... clauses) {
        return new Clause("AND", null, null, clauses);
    }

    public static Clause or(Clause... clauses) {
        return new Clause("OR", null, null, clauses);
    }

    public Select select(Class<?> type) {
        return new Select(type);
    }

    public AggregateSelect selectAggregate(Class<?> type) {
        return new AggregateSelect(type);
    }

    public Delete delete(Class<?> type) {
        return new Delete(type);
    }
}
