/*
 * Describes a connection type through an internal flag and the metadata of its properties. The
 * property list is stored as given and may be null.
 */
package com.pb.spectrum.platform.server.config.api.connection;

import java.util.List;

/**
 * Describes a connection type: whether it is internal, and its properties.
 */
public class ResourceConnectionDescriptor {

    private final boolean internal;

    private final List<PropertyMetadata> properties;

    public ResourceConnectionDescriptor(boolean internal, List<PropertyMetadata> properties) {
        this.internal = internal;
        this.properties = properties;
    }

    public boolean getInternal() {
        return internal;
    }

    public List<PropertyMetadata> getProperties() {
        return properties;
    }
}
