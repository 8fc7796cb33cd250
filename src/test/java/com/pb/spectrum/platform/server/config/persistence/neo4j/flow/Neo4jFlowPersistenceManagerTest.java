/*
 * Checks the flow manager, which resolves names and current saved ids across both dataflows and
 * process flows. Both kinds are stored through the dataflow and process-flow managers from
 * FlowTestSupport. getNameFromId accepts either a flow definition id or a current version id.
 * Unknown names or ids give null.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;

import org.junit.jupiter.api.Test;

class Neo4jFlowPersistenceManagerTest extends FlowTestSupport {

    @Test
    void findsFlowNamesByFlowOrVersionIdAndTheCurrentSavedVersionId() {
        Neo4jFlowPersistenceManager flows = new Neo4jFlowPersistenceManager();
        flows.setGraphProvider(graphProvider);
        flows.setGraphStatementBuilder(graphProvider.getGraphStatementBuilder());
        DataflowVersionDefinition dataflow = dataflowVersion("Orders");
        dataflows.saveCurrent(dataflow);
        ProcessFlowVersionDefinition processFlow = processFlowVersion("Nightly");
        processFlows.saveCurrent(processFlow);

        // The definition id from load and the version id given to saveCurrent both resolve to the
        // same name "Orders".
        assertEquals("Orders", flows.getNameFromId(dataflows.load("Orders").getId()));
        assertEquals("Orders", flows.getNameFromId(dataflow.getId()));
        assertEquals("Nightly", flows.getNameFromId(processFlow.getId()));
        assertNull(flows.getNameFromId("unknown"));
        assertEquals(dataflow.getId(), flows.getCurrentSavedId("Orders"));
        assertEquals(processFlow.getId(), flows.getCurrentSavedId("Nightly"));
        assertNull(flows.getCurrentSavedId("unknown"));

        // Saving the definition under its existing id with a new name renames it; the current
        // version stays attached, so it is found under "Returns".
        dataflows.save(new DataflowDefinition(dataflows.load("Orders").getId(), "Returns"));
        assertEquals(dataflow.getId(), flows.getCurrentSavedId("Returns"));
    }
}
