/*
 * Stand-in for the platform's graph runtime (see README): the rows of a graph statement, each a
 * map from column to value.
 */
package com.pb.spectrum.api.persistence.graph.query;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GraphAggregateResult implements Iterable<Map<String, Object>> {

    private final List<Map<String, Object>> rows;

    public GraphAggregateResult(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Map<String, Object>> iterator() {
        return rows.iterator();
    }
}
