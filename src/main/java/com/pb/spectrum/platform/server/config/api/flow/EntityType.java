package com.pb.spectrum.platform.server.config.api.flow;

/**
 * The kind of a flow, stored by name in the entityType property of a platform_Flow node.
 */
public enum EntityType {
    Dataflow,
    ProcessFlow
}
