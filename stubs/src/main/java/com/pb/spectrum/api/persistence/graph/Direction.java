/*
 * Stand-in for the platform's graph runtime (see README): the direction of an edge in a pattern.
 */
package com.pb.spectrum.api.persistence.graph;

public enum Direction {
    INCOMING, OUTGOING, BOTH
}
