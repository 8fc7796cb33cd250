package com.pb.spectrum.platform.server.config.persistence.api.processflow;

import com.pb.spectrum.api.persistence.PersistenceException;

/**
 * A process flow cannot be stored or removed as asked.
 */
public class ProcessFlowPersistenceException extends PersistenceException {

    public ProcessFlowPersistenceException(String message) {
        super(message);
    }
}
