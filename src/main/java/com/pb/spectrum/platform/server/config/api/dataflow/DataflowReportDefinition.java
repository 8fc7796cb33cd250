/*
 * A report node of a dataflow version that names the report template it is built from and the data
 * source connection it reads through, and holds its report inputs.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

import java.util.ArrayList;
import java.util.List;

/**
 * A report of a dataflow version, made from a report template and a data source connection.
 */
@NodeEntity(name = "DataflowReport")
public class DataflowReportDefinition {

    @Id
    private String id;

    private String reportTemplateName;

    private String dataSourceConnectionName;

    /**
     * The list starts empty and has no setter; callers add inputs through the getter, and each
     * input is an owned part of this report.
     */
    @Relationship(name = "reportInput", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<DataflowReportInputDefinition> reportInputs = new ArrayList<>();

    /**
     * The id stays null until setId is called.
     */
    public DataflowReportDefinition(String reportTemplateName, String dataSourceConnectionName) {
        this.reportTemplateName = reportTemplateName;
        this.dataSourceConnectionName = dataSourceConnectionName;
    }

    public DataflowReportDefinition() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReportTemplateName() {
        return reportTemplateName;
    }

    public String getDataSourceConnectionName() {
        return dataSourceConnectionName;
    }

    public List<DataflowReportInputDefinition> getReportInputs() {
        return reportInputs;
    }
}
