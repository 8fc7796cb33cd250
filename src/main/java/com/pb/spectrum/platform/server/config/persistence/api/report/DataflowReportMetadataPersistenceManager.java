package com.pb.spectrum.platform.server.config.persistence.api.report;

import com.pb.spectrum.api.metadata.report.DataflowReportInfo;

/**
 * Keeps the metadata edge between a dataflow report and its report template.
 */
public interface DataflowReportMetadataPersistenceManager {

    void persist(DataflowReportInfo dataflowReportInfo);

    void delete(DataflowReportInfo dataflowReportInfo);
}
