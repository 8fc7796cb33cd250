package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.flow.FlowDefinition;

/**
 * A process flow by name, stored as platform_Flow + platform_ProcessFlow; its versions hang off it.
 */
@NodeEntity(name = "ProcessFlow")
public class ProcessFlowDefinition extends FlowDefinition {

    protected ProcessFlowDefinition() {
        super(null, null, EntityType.ProcessFlow);
    }

    public ProcessFlowDefinition(String id, String name) {
        super(id, name, EntityType.ProcessFlow);
    }
}
