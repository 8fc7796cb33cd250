/*
 * Stand-in for the platform's persistence runtime (see README): the results of a query.
 */
package com.pb.spectrum.api.persistence;

import java.util.Iterator;
import java.util.List;

public class ResultSet<T> implements Iterable<T> {

    private final List<T> results;

    ResultSet(List<T> results) {
        this.results = results;
    }

    public List<T> asList() {
        return results;
    }

    /** The first result, or null when there is none. */
    public T getOne() {
        return results.isEmpty() ? null : results.get(0);
    }

    @Override
    public Iterator<T> iterator() {
        return results.iterator();
    }
}
