/*
 * Stand-in for the platform's persistence runtime (see README): a prepared query; execute runs it
 * on the database.
 */
package com.pb.spectrum.api.persistence;

import java.util.List;
import java.util.function.Supplier;

public class Query<T> implements AutoCloseable {

    private final Supplier<List<T>> execution;

    Query(Supplier<List<T>> execution) {
        this.execution = execution;
    }

    public ResultSet<T> execute() {
        return new ResultSet<>(execution.get());
    }

    @Override
    public void close() {
    }
}
