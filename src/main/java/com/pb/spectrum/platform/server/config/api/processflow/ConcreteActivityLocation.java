/*
 * Adds no state of its own; it only passes the name and data-source location to the base.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * An activity location defined in place.
 */
@NodeEntity
public class ConcreteActivityLocation extends ActivityInterfaceLocation {

    /**
     * Leaves the name and location null.
     */
    protected ConcreteActivityLocation() {
    }

    public ConcreteActivityLocation(String name, DataSourceInterfaceLocation location) {
        super(name, location);
    }
}
