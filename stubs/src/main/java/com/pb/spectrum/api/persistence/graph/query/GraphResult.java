/*
 * Stand-in for the platform's graph runtime (see README): the rows of a graph statement, read by
 * column.
 */
package com.pb.spectrum.api.persistence.graph.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GraphResult {

    private final List<Map<String, Object>> rows;

    public GraphResult(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /** The column's value in every row, in row order. */
    public <T> List<T> get(String column, Class<T> type) {
        List<T> values = new ArrayList<>();
        rows.forEach(row -> values.add(type.cast(row.get(column))));
        return values;
    }

    public <T> T getOne(String column, Class<T> type) {
        return rows.isEmpty() ? null : type.cast(rows.get(0).get(column));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }
}
