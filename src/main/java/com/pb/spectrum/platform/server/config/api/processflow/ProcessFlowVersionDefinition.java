/*
 * Extends Version with the activities and transitions of one process flow version. Both are
 * embedded relationships kept in mutable lists that start empty.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * One version of a process flow, owning its activities and transitions.
 */
@NodeEntity(name = "ProcessFlowVersion")
public class ProcessFlowVersionDefinition extends Version {

    @Relationship(name = "activity", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<ProcessFlowActivityDefinition> activities = new ArrayList<>();

    @Relationship(name = "transition", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<ProcessFlowTransitionDefinition> transitions = new ArrayList<>();

    public ProcessFlowVersionDefinition() {
    }

    /**
     * Returns a constant rather than stored state, so every instance reports ProcessFlow.
     */
    @Override
    public EntityType getEntityType() {
        return EntityType.ProcessFlow;
    }

    /**
     * Returns the live list; adding to or removing from it changes this version's activities
     * directly, as getTransitions does for transitions.
     */
    public List<ProcessFlowActivityDefinition> getActivities() {
        return activities;
    }

    public List<ProcessFlowTransitionDefinition> getTransitions() {
        return transitions;
    }
}
