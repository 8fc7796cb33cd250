/*
 * A stage node of a dataflow version. name is the stage's name within the dataflow, and stageName
 * is the name of its stage type. It holds settings and options maps, its input and output ports as
 * owned parts, and optionally an embedded child dataflow version.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stage of a dataflow: name is its name in the dataflow, stageName the name of its stage type.
 */
@NodeEntity(name = "DataflowStage")
public class DataflowStageDefinition {

    @Id
    private String id;

    private String name;

    private String stageName;

    /**
     * Both maps start empty rather than null and have no setters; callers fill them through the
     * getters.
     */
    private Map<String, String> settings = new HashMap<>();

    private Map<String, String> options = new HashMap<>();

    /**
     * The port lists start empty and are filled through the getters; each port is an owned part of
     * this stage.
     */
    @Relationship(name = "inputPort", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataflowInputPortDefinition> inputPorts = new ArrayList<>();

    @Relationship(name = "outputPort", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataflowOutputPortDefinition> outputPorts = new ArrayList<>();

    /**
     * This stays null for a stage that has no child dataflow. When it is set, the child version is
     * an owned part of the stage.
     */
    @Relationship(name = "childDataflow", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private DataflowVersionDefinition childDataflowVersionDefinition;

    /**
     * This constructor sets only the two names. The id stays null, and the maps and lists start
     * empty.
     */
    public DataflowStageDefinition(String name, String stageName) {
        this.name = name;
        this.stageName = stageName;
    }

    public DataflowStageDefinition() {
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

    public String getStageName() {
        return stageName;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public List<DataflowInputPortDefinition> getInputPorts() {
        return inputPorts;
    }

    public List<DataflowOutputPortDefinition> getOutputPorts() {
        return outputPorts;
    }

    public DataflowVersionDefinition getChildDataflowVersionDefinition() {
        return childDataflowVersionDefinition;
    }

    public void setChildDataflowVersionDefinition(DataflowVersionDefinition childDataflowVersionDefinition) {
        this.childDataflowVersionDefinition = childDataflowVersionDefinition;
    }
}
