/*
 * Stores a process flow transition that holds only its id. The no-argument constructor leaves the
 * id null, so it is assigned through setId.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A transition between activities of a process flow version.
 */
@NodeEntity(name = "ProcessFlowTransition")
public class ProcessFlowTransitionDefinition {

    @Id
    private String id;

    public ProcessFlowTransitionDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
