/*
 * Stand-in for the platform's persistence runtime (see README): the unchecked error of the
 * persistence layer.
 */
package com.pb.spectrum.api.persistence;

public class PersistenceException extends RuntimeException {

    public PersistenceException(String message) {
        super(message);
    }
}
