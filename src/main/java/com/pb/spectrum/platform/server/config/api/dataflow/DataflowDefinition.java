package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.flow.FlowDefinition;

/**
 * A dataflow, stored as a platform_Flow + platform_Dataflow node keyed by its name.
 */
@NodeEntity(name = "Dataflow")
public class DataflowDefinition extends FlowDefinition {

    public DataflowDefinition(String id, String name) {
        super(id, name, EntityType.Dataflow);
    }

    protected DataflowDefinition() {
        super(null, null, EntityType.Dataflow);
    }
}
