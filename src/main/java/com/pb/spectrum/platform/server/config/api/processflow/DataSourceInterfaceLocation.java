package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * Base of the data sources an activity location points at.
 */
@NodeEntity(name = "DataSourceInterfaceLocation")
public abstract class DataSourceInterfaceLocation {

    @Id
    private String id;

    protected DataSourceInterfaceLocation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
