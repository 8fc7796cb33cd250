package com.pb.spectrum.platform.server.config.api.processflow;

/**
 * A process flow operation is not allowed in the current state, e.g. a check-in by another user.
 */
public class ProcessFlowConfigurationException extends Exception {

    public ProcessFlowConfigurationException(String message) {
        super(message);
    }
}
