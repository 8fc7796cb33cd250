/*
 * Stores one process flow activity: its names, its implementing class name, string settings, and
 * embedded input and output locations. Settings and both location arrays start empty rather than
 * null, so a fresh activity can be iterated without null checks. TemplateConfigImpl copies its id
 * and activityName.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity of a process flow version. activityName names its activity type; type is the
 * implementing class name.
 */
@NodeEntity(name = "ProcessFlowActivity")
public class ProcessFlowActivityDefinition {

    @Id
    private String id;

    private String name;

    private String activityName;

    private String label;

    private String type;

    /**
     * There is no setter; getSettings returns this same map, so callers add or remove entries on
     * the live map.
     */
    private Map<String, String> settings = new HashMap<>();

    /**
     * The zero-length default means a new activity has no inputs; setInputs stores whatever it is
     * given, null included.
     */
    @Relationship(name = "input", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private ActivityInterfaceLocation[] inputs = new ActivityInterfaceLocation[0];

    @Relationship(name = "output", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private ActivityInterfaceLocation[] outputs = new ActivityInterfaceLocation[0];

    public ProcessFlowActivityDefinition() {
    }

    /**
     * The id is left null here and must be set later through setId.
     */
    public ProcessFlowActivityDefinition(String name, String activityName, String label, String type) {
        this.name = name;
        this.activityName = activityName;
        this.label = label;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public ActivityInterfaceLocation[] getInputs() {
        return inputs;
    }

    public void setInputs(ActivityInterfaceLocation[] inputs) {
        this.inputs = inputs;
    }

    /**
     * Returns the stored array itself, so writes to its elements change this activity's outputs.
     */
    public ActivityInterfaceLocation[] getOutputs() {
        return outputs;
    }

    public void setOutputs(ActivityInterfaceLocation[] outputs) {
        this.outputs = outputs;
    }
}
