/*
 * Runs the same check against two report metadata manager classes that share one interface.
 * Persisting a report info twice leaves exactly one reportType edge from the template to the
 * report, and delete removes it. The template and report nodes are created first, so the edge has
 * both ends to attach to.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.api.metadata.report.DataflowReportInfo;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.persistence.api.report.DataflowReportMetadataPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;
import com.pb.spectrum.platform.server.config.persistence.neo4j.report.Neo4JDataflowReportMetadataPersistenceManager;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jDataflowReportMetadataPersistenceManagerTest extends GraphTestSupport {

    @Test
    void bothManagersPersistOneReportTypeEdgeAndDeleteIt() {
        Neo4jDataflowReportMetadataPersistenceManager dataflowManager = new Neo4jDataflowReportMetadataPersistenceManager();
        dataflowManager.setGraphProvider(graphProvider);
        Neo4JDataflowReportMetadataPersistenceManager reportManager = new Neo4JDataflowReportMetadataPersistenceManager();
        reportManager.setGraphProvider(graphProvider);
        entityManager.persist(new ReportTemplateDefinition("Summary", "pdf"));
        DataflowReportDefinition report = new DataflowReportDefinition("Summary", "db");
        // The fixed id "r1" is the same id the info below refers to.
        report.setId("r1");
        entityManager.persist(report);
        DataflowReportInfo info = new DataflowReportInfo("r1", "Summary", "db");
        String edges = "MATCH (:platform_ReportTemplate)-[r:reportType]->(:platform_DataflowReport) RETURN count(r)";

        // The same nodes serve both managers, and each pass ends with no edges, so the second
        // manager starts from the same state as the first.
        for (DataflowReportMetadataPersistenceManager manager : List.of(dataflowManager, reportManager)) {
            manager.persist(info);
            manager.persist(info);
            // One edge after two persists shows a repeat persist does not add a second edge.
            assertEquals(1, count(edges, Map.of()));
            manager.delete(info);
            assertEquals(0, count(edges, Map.of()));
        }
    }
}
