/*
 * An output port node holding a port name, a label and an optional embedded input port. For an
 * output of the dataflow itself, inputPort is the inner side of the port; a stage's output port
 * leaves it null. The input port class mirrors this with its outputPort field.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

/**
 * An output port. For a dataflow-level output, inputPort is its inner side; a stage's port has none.
 */
@NodeEntity(name = "DataflowOutputPort")
public class DataflowOutputPortDefinition {

    @Id
    private String id;

    private String portName;

    private String label;

    /**
     * The relationship is EMBEDDED, so the linked port is treated as a part owned by this port.
     */
    @Relationship(name = "inputPort", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private DataflowInputPortDefinition inputPort;

    /**
     * This constructor sets only the port name; the id, the label and inputPort stay null.
     */
    public DataflowOutputPortDefinition(String portName) {
        this.portName = portName;
    }

    public DataflowOutputPortDefinition() {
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

    public DataflowInputPortDefinition getInputPort() {
        return inputPort;
    }

    public void setInputPort(DataflowInputPortDefinition inputPort) {
        this.inputPort = inputPort;
    }
}
