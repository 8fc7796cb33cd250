/*
 * A report input node that holds only an id, which stays null until setId is called.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * An input of a dataflow report.
 */
@NodeEntity(name = "DataflowReportInput")
public class DataflowReportInputDefinition {

    @Id
    private String id;

    public DataflowReportInputDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
