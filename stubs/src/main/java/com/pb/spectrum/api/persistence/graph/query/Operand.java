/*
 * Stand-in for the platform's graph runtime (see README): a value in a graph statement.
 */
package com.pb.spectrum.api.persistence.graph.query;

public interface Operand {

    String toCypher(GraphStatement statement);
}
