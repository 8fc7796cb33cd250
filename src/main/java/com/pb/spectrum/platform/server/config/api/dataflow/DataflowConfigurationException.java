package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * A dataflow operation that the dataflow's current state does not allow.
 */
public class DataflowConfigurationException extends Exception {

    public DataflowConfigurationException(String message) {
        super(message);
    }
}
