/*
 * Exercises the activity manager on top of the flow test base. Saving an activity under a name
 * already stored keeps the stored id. Lookups and deletes go by name and reject null with
 * IllegalArgumentException. Links to a dataflow version run in both directions and are not
 * duplicated. The constructor wires the manager, and since JUnit creates a new instance for each
 * test, each test gets a manager bound to that instance's entity manager and graph provider.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jActivityPersistenceManagerTest extends FlowTestSupport {

    private final Neo4jActivityPersistenceManager activities = new Neo4jActivityPersistenceManager();

    Neo4jActivityPersistenceManagerTest() {
        activities.setEntityManager(entityManager);
        activities.setGraphProvider(graphProvider);
        activities.setGraphStatementBuilder(graphProvider.getGraphStatementBuilder());
        activities.initialize();
    }

    @Test
    void savesUnderTheStoredIdOfTheSameNameAndFindsAndDeletesByName() {
        String id = activities.save(new ActivityTypeDefinition("RunJob")).getId();
        // The second save of "RunJob" returns the first id, which is why the count below is 2, not
        // 3.
        assertEquals(id, activities.save(new ActivityTypeDefinition("RunJob")).getId());
        assertNotEquals(id, activities.save(new ActivityTypeDefinition("Email")).getId());
        assertEquals(2, count("MATCH (n:platform_Activity) RETURN count(n)", Map.of()));
        // The found activity carries the same id the first save returned.
        assertEquals(id, activities.findByName("RunJob").getId());

        activities.delete("RunJob");
        // Only the named activity goes; "Email" is still found afterwards.
        assertNull(activities.findByName("RunJob"));
        assertEquals("Email", activities.findByName("Email").getName());
        assertThrows(IllegalArgumentException.class, () -> activities.findByName(null));
        assertThrows(IllegalArgumentException.class, () -> activities.delete(null));
    }

    @Test
    void linksAnActivityAndADataflowVersionBothWaysOnce() {
        activities.save(new ActivityTypeDefinition("RunJob"));
        DataflowVersionDefinition version = dataflowVersion("Orders");
        dataflows.saveCurrent(version);
        // Either relationship type matches in either direction, and DISTINCT counts each edge
        // once, so one link each way counts as 2.
        String links = "MATCH (:platform_Activity)-[r:activityDataflow|dataflowActivity]-(:platform_DataflowVersion) RETURN count(DISTINCT r)";

        activities.addRelationshipActivityDataflowVersion("RunJob", version.getId());
        // Calling twice still leaves the count at 2, so the link is created once in each
        // direction, not once per call.
        activities.addRelationshipActivityDataflowVersion("RunJob", version.getId());
        assertEquals(2, count(links, Map.of()));
        // Removing by the activity name alone drops both directions.
        activities.removeRelationshipActivityDataflowVersion("RunJob");
        assertEquals(0, count(links, Map.of()));
    }
}
