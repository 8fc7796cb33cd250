/*
 * Checks that the stageType and stageTypeDataflow edges, drawn from stage type nodes to dataflow
 * stages, exist only for a dataflow's current and exposed versions. An added version that is not
 * exposed gets none. Exposing a version adds edges for it, and unexposing removes them again.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jDataflowVersionMetadataPersistenceManagerTest extends FlowTestSupport {

    private static final String EDGES = "MATCH (:platform_Stage)-[r]->(:platform_DataflowStage) WHERE type(r) = $type RETURN count(r)";

    @Test
    void rebuildsTheStageTypeEdgesOfTheCurrentAndExposedVersions() {
        for (String name : new String[] {"Geocoder", "Sub"}) {
            StageTypeDefinition stage = new StageTypeDefinition(name);
            stage.setId(name);
            entityManager.persist(stage);
        }
        DataflowVersionDefinition subflow = dataflowVersion("Sub");
        dataflows.saveCurrent(subflow);
        // The stageDataflow edge ties the Sub stage type to the subflow's version, which is what
        // makes its stages get a stageTypeDataflow edge.
        cypher("MATCH (s:platform_Stage {name: 'Sub'}), (v:platform_DataflowVersion {id: $id}) CREATE (s)-[:stageDataflow]->(v)",
                Map.of("id", subflow.getId()));
        // "Reader" has no stage type node, so it gets no edge.
        dataflows.saveCurrent(dataflowVersion("Orders", "Geocoder", "Sub", "Reader"));
        dataflows.addVersion(dataflows.loadCurrent("Orders"));
        // In the current version Geocoder and Sub give 2 stageType edges and Sub gives 1
        // stageTypeDataflow edge; the added unexposed version adds none.
        assertEquals(2, count(EDGES, Map.of("type", "stageType")));
        assertEquals(1, count(EDGES, Map.of("type", "stageTypeDataflow")));

        dataflows.expose(dataflows.addVersion(dataflows.loadCurrent("Orders")));
        // Exposing another copy adds the same 2 and 1 edges for that copy.
        assertEquals(4, count(EDGES, Map.of("type", "stageType")));
        assertEquals(2, count(EDGES, Map.of("type", "stageTypeDataflow")));

        dataflows.unexpose("Orders");
        // Unexposing removes the exposed copy's edges and leaves the current version's.
        assertEquals(2, count(EDGES, Map.of("type", "stageType")));
        assertEquals(1, count(EDGES, Map.of("type", "stageTypeDataflow")));
    }
}
