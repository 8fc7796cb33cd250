/*
 * Stand-in for the platform's persistence runtime (see README): deletes the matching entities of
 * a type with the nodes they own.
 */
package com.pb.spectrum.api.persistence.query;

public class Delete extends Statement<Delete> {

    Delete(Class<?> type) {
        super(type);
    }
}
