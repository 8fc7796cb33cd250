package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * The kind of a dataflow version, stored by name in its type property.
 */
public enum DataflowType {
    Job,
    Service,
    Subflow,
    Child
}
