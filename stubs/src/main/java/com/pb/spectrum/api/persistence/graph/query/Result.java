/*
 * Stand-in for the platform's graph runtime (see README): an item of a WITH or RETURN clause.
 */
package com.pb.spectrum.api.persistence.graph.query;

public interface Result {

    String toCypher(GraphStatement statement);
}
