/*
 * Stand-in for the platform's graph runtime (see README): a condition of a where clause.
 */
package com.pb.spectrum.api.persistence.graph.query;

public interface Operator {

    String toCypher(GraphStatement statement);
}
