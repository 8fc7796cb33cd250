/*
 * Stand-in for the platform's graph runtime (see README): starts graph statements. The server's
 * stored procedures belong to the platform; this stand-in holds each one as Cypher with
 * parameters, keyed by its name.
 */
package com.pb.spectrum.api.persistence.graph.query;

import java.util.Map;

public class GraphStatementBuilder {

    private static final String FLOW_DESCRIPTOR = " RETURN DISTINCT f.id AS id, f.name AS name";
    private static final String CONNECTED_BY_STAGE = "MATCH (:platform_Stage {name: $stageName})-[:stageType]->(:platform_DataflowStage)"
            + "<-[:stage|childDataflow*]-(:platform_DataflowVersion)<-[:currentSaved|exposed]-(f:platform_Dataflow)";
    private static final String CONNECTED_BY_REPORT = "MATCH (:platform_ReportTemplate {id: $reportTemplateName})-[:reportType]->"
            + "(:platform_DataflowReport)<-[:report]-(:platform_DataflowVersion)<-[:stage|childDataflow*0..]-"
            + "(:platform_DataflowVersion)<-[:currentSaved|exposed]-(f:platform_Dataflow)";
    private static final String CONNECTED_BY_ACTIVITY = "MATCH (:platform_Activity {name: $name})-[:activityType]->"
            + "(:platform_ProcessFlowActivity)<-[:activity]-(v:platform_ProcessFlowVersion)<-[:currentSaved|exposed]-(f:platform_ProcessFlow)";

    private static final Map<String, String> PROCEDURES = Map.ofEntries(
            Map.entry("spectrum.version.loadVersions", "MATCH (f:platform_Flow {name: $entityName, entityType: $entityType})"
                    + "-[:version]->(v:platform_Version) WHERE NOT EXISTS { (f)-[:currentSaved]->(v) }"
                    + " RETURN v.id AS id, v.versionName AS versionName ORDER BY v.lastModifiedDate"),
            Map.entry("spectrum.dataflow.loadCurrentSavedDescriptor",
                    "MATCH (f:platform_Dataflow {name: $dataflowName})-[:currentSaved]->(:platform_DataflowVersion)" + FLOW_DESCRIPTOR),
            Map.entry("spectrum.dataflow.listDescriptors", "MATCH (f:platform_Dataflow)" + FLOW_DESCRIPTOR),
            Map.entry("spectrum.dataflow.listExposed", "MATCH (:platform_Dataflow)-[:exposed]->(v:platform_DataflowVersion) RETURN v"),
            Map.entry("spectrum.dataflow.listExposedDescriptors",
                    "MATCH (f:platform_Dataflow)-[:exposed]->(v:platform_DataflowVersion) RETURN v.id AS id, f.name AS name"),
            Map.entry("spectrum.dataflow.listConnectedDescriptorsByStage", CONNECTED_BY_STAGE + FLOW_DESCRIPTOR),
            Map.entry("spectrum.dataflow.listConnectedDescriptorsByReport", CONNECTED_BY_REPORT + FLOW_DESCRIPTOR),
            Map.entry("spectrum.processflow.loadCurrentSavedDescriptor",
                    "MATCH (f:platform_ProcessFlow {name: $processFlowName})-[:currentSaved]->(:platform_ProcessFlowVersion)" + FLOW_DESCRIPTOR),
            Map.entry("spectrum.processflow.listExposed",
                    "MATCH (:platform_ProcessFlow)-[:exposed]->(v:platform_ProcessFlowVersion) RETURN v"),
            Map.entry("spectrum.processflow.listExposedDescriptors",
                    "MATCH (f:platform_ProcessFlow)-[:exposed]->(v:platform_ProcessFlowVersion) RETURN v.id AS id, f.name AS name"),
            Map.entry("spectrum.processflow.listConnected", CONNECTED_BY_ACTIVITY + " RETURN DISTINCT v"),
            Map.entry("spectrum.processflow.listConnectedDescriptors", CONNECTED_BY_ACTIVITY + FLOW_DESCRIPTOR));

    public GraphStatement match(VertexCriteria... criteria) {
        return new GraphStatement().match(criteria);
    }

    public GraphStatement call(String procedure, Parameter... parameters) {
        String cypher = PROCEDURES.get(procedure);
        if (cypher == null) {
            throw new IllegalArgumentException("Unknown procedure: " + procedure);
        }
        return new GraphStatement(cypher, parameters);
    }
}
