/*
 * Holds, in final fields, the report id together with the template name and connection name that
 * report metadata persisters receive; it performs no checks and keeps null as given.
 */
package com.pb.spectrum.api.metadata.report;

/**
 * What the report metadata persisters are told about a dataflow report.
 */
public class DataflowReportInfo {

    private final String id;

    private final String reportTemplateName;

    private final String dataSourceConnectionName;

    public DataflowReportInfo(String id, String reportTemplateName, String dataSourceConnectionName) {
        this.id = id;
        this.reportTemplateName = reportTemplateName;
        this.dataSourceConnectionName = dataSourceConnectionName;
    }

    public String getId() {
        return id;
    }

    public String getReportTemplateName() {
        return reportTemplateName;
    }

    public String getDataSourceConnectionName() {
        return dataSourceConnectionName;
    }
}
