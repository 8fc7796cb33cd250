/*
 * One version of a dataflow, extending Version and adding a dataflow type. Its stages, channels,
 * inputs, outputs and reports are kept as owned parts through EMBEDDED relationships. Each list
 * starts empty and has no setter, so a caller builds a version by adding to the lists returned by
 * the getters. The example does this with getStages().add.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * One version of a dataflow with its stages, channels, ports and reports as owned nodes.
 */
@NodeEntity(name = "DataflowVersion")
public class DataflowVersionDefinition extends Version {

    /**
     * The type is null until setType is called.
     */
    private DataflowType type;

    @Relationship(name = "stage", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataflowStageDefinition> stages = new ArrayList<>();

    @Relationship(name = "channel", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataflowChannelDefinition> channels = new ArrayList<>();

    /**
     * Inputs and outputs are ports of the dataflow itself, unlike the ports held by each stage.
     */
    @Relationship(name = "input", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataflowInputPortDefinition> inputs = new ArrayList<>();

    @Relationship(name = "output", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataflowOutputPortDefinition> outputs = new ArrayList<>();

    @Relationship(name = "report", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataflowReportDefinition> reports = new ArrayList<>();

    public DataflowVersionDefinition() {
    }

    /**
     * The entity type is always Dataflow, whatever the dataflow type is.
     */
    @Override
    public EntityType getEntityType() {
        return EntityType.Dataflow;
    }

    public DataflowType getType() {
        return type;
    }

    public void setType(DataflowType type) {
        this.type = type;
    }

    public List<DataflowStageDefinition> getStages() {
        return stages;
    }

    public List<DataflowChannelDefinition> getChannels() {
        return channels;
    }

    public List<DataflowInputPortDefinition> getInputs() {
        return inputs;
    }

    public List<DataflowOutputPortDefinition> getOutputs() {
        return outputs;
    }

    public List<DataflowReportDefinition> getReports() {
        return reports;
    }
}
