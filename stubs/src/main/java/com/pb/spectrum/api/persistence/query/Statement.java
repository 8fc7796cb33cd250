/*
 * Stand-in for the platform's persistence runtime (see README): a statement on one entity type
 * with a where clause; bind markers take the added parameters in order.
 */
package com.pb.spectrum.api.persistence.query;

import java.util.ArrayList;
import java.util.List;

public abstract class Statement<S extends Statement<S>> {

    private final Class<?> type;
    private Clause where;
    private final List<Object> parameters = new ArrayList<>();

    Statement(Class<?> type) {
        this.type = type;
    }

    public S where(Clause clause) {
        this.where = clause;
        return self();
    }

    public S addParameter(Object value) {
        parameters.add(value);
        return self();
    }

    public Class<?> getType() {
        return type;
    }

    public Clause getWhere() {
        return where;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }
}
