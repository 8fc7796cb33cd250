/*
 * Checks the stage type store and its links to dataflow versions. Saving a name that already
 * exists reuses that stage's id instead of creating a new node. Lookup and delete work by name and
 * reject a null name. The second test links one stage to a dataflow version with two edges, one in
 * each direction, and removing the link by stage name drops both.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jStagePersistenceManagerTest extends FlowTestSupport {

    private final Neo4jStagePersistenceManager stages = new Neo4jStagePersistenceManager();

    /**
     * Gives the stage manager the inherited entityManager, graphProvider and that provider's
     * statement builder, and only then calls initialize.
     */
    Neo4jStagePersistenceManagerTest() {
        stages.setEntityManager(entityManager);
        stages.setGraphProvider(graphProvider);
        stages.setGraphStatementBuilder(graphProvider.getGraphStatementBuilder());
        stages.initialize();
    }

    @Test
    void savesUnderTheStoredIdOfTheSameNameAndFindsAndDeletesByName() {
        String id = stages.save(new StageTypeDefinition("Geocoder")).getId();
        // A second save of "Geocoder" returns the first id, while "Matcher" gets a different one;
        // with two names there are 2 stage nodes.
        assertEquals(id, stages.save(new StageTypeDefinition("Geocoder")).getId());
        assertNotEquals(id, stages.save(new StageTypeDefinition("Matcher")).getId());
        assertEquals(2, count("MATCH (n:platform_Stage) RETURN count(n)", Map.of()));
        assertEquals(id, stages.findByName("Geocoder").getId());

        stages.deleteByName("Geocoder");
        assertNull(stages.findByName("Geocoder"));
        assertEquals("Matcher", stages.findByName("Matcher").getName());
        // A null name is rejected with IllegalArgumentException for both lookup and delete instead
        // of returning null.
        assertThrows(IllegalArgumentException.class, () -> stages.findByName(null));
        assertThrows(IllegalArgumentException.class, () -> stages.deleteByName(null));
    }

    @Test
    void linksAStageAndADataflowVersionBothWaysOnce() {
        stages.save(new StageTypeDefinition("Sub"));
        DataflowVersionDefinition version = dataflowVersion("Sub");
        dataflows.saveCurrent(version);
        // The pattern has no direction and accepts both relationship types; DISTINCT keeps each
        // edge from being counted once per endpoint order.
        String links = "MATCH (:platform_Stage)-[r:stageDataflow|dataflowStage]-(:platform_DataflowVersion) RETURN count(DISTINCT r)";

        stages.addRelationshipStageDataflowVersion("Sub", version.getId());
        // Linking the same pair again adds nothing: 2 edges means one stageDataflow and one
        // dataflowStage edge, not four.
        stages.addRelationshipStageDataflowVersion("Sub", version.getId());
        assertEquals(2, count(links, Map.of()));
        stages.removeRelationshipStageDataflowVersion("Sub");
        assertEquals(0, count(links, Map.of()));
        // Removing the link keeps the stage node; 1 assumes no other stage was stored in this
        // test.
        assertEquals(1, count("MATCH (n:platform_Stage) RETURN count(n)", Map.of()));
    }
}
