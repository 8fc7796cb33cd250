package com.pb.spectrum.platform.server.config.persistence.api.dataflow;

import com.pb.spectrum.api.persistence.PersistenceException;

/**
 * A dataflow could not be stored or removed as asked.
 */
public class DataflowPersistenceException extends PersistenceException {

    public DataflowPersistenceException(String message) {
        super(message);
    }
}
