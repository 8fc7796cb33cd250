package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * Read view of a platform_ProcessFlow node: its id and name.
 */
@NodeEntity(name = "ProcessFlow")
public class ProcessFlowDescriptor {

    @Id
    private String id;

    private String name;

    public ProcessFlowDescriptor() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
