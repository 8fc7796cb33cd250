/*
 * An input port node holding a port name, a label and an optional embedded output port. For an
 * input of the dataflow itself, outputPort is the inner side of the port; a stage's input port
 * leaves it null. The output port class mirrors this with its inputPort field.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

/**
 * An input port. For a dataflow-level input, outputPort is its inner side; a stage's port has none.
 */
@NodeEntity(name = "DataflowInputPort")
public class DataflowInputPortDefinition {

    @Id
    private String id;

    private String portName;

    private String label;

    /**
     * The relationship is EMBEDDED, so the linked port is treated as a part owned by this port.
     */
    @Relationship(name = "outputPort", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private DataflowOutputPortDefinition outputPort;

    /**
     * This constructor sets only the port name; the id, the label and outputPort stay null.
     */
    public DataflowInputPortDefinition(String portName) {
        this.portName = portName;
    }

    public DataflowInputPortDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public DataflowOutputPortDefinition getOutputPort() {
        return outputPort;
    }

    public void setOutputPort(DataflowOutputPortDefinition outputPort) {
        this.outputPort = outputPort;
    }
}
