package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A channel between two ports of a dataflow version.
 */
@NodeEntity(name = "DataflowChannel")
public class DataflowChannelDefinition {

    @Id
    private String id;

    public DataflowChannelDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
