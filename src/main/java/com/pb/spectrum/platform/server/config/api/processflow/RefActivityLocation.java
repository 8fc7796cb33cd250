package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * An activity location that refers to another one.
 */
@NodeEntity
public class RefActivityLocation extends ActivityInterfaceLocation {

    protected RefActivityLocation() {
    }

    public RefActivityLocation(String name, DataSourceInterfaceLocation location) {
        super(name, location);
    }
}
