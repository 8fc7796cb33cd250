/*
 * Checks that the stage type metadata manager persists one stageType edge from a stage type to a
 * dataflow stage of that type, adds no duplicate on repeat, and on delete removes the edge but
 * leaves both nodes.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.api.stage.StageTypeInfo;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jStageTypeMetadataPersistenceManagerTest extends GraphTestSupport {

    @Test
    void persistsOneStageTypeEdgeAndDeletesIt() {
        Neo4jStageTypeMetadataPersistenceManager manager = new Neo4jStageTypeMetadataPersistenceManager();
        manager.setGraphProvider(graphProvider);
        StageTypeDefinition stage = new StageTypeDefinition("Geocoder");
        stage.setId("Geocoder");
        entityManager.persist(stage);
        DataflowStageDefinition dataflowStage = new DataflowStageDefinition("Geocoder", "Geocoder");
        dataflowStage.setId("s1");
        entityManager.persist(dataflowStage);
        String edges = "MATCH (:platform_Stage)-[r:stageType]->(:platform_DataflowStage) RETURN count(r)";

        manager.persist(new StageTypeInfo("Geocoder"));
        manager.persist(new StageTypeInfo("Geocoder"));
        // Two persists of the same info still leave a single edge.
        assertEquals(1, count(edges, Map.of()));
        manager.delete(new StageTypeInfo("Geocoder"));
        assertEquals(0, count(edges, Map.of()));
        // Only the two nodes created above remain: delete removed the edge, not the stage type or
        // the dataflow stage.
        assertEquals(2, count("MATCH (n) RETURN count(n)", Map.of()));
    }
}
