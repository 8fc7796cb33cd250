/*
 * Checks that persisting an ActivityTypeInfo links an existing activity type node to a process
 * flow activity node with one activityType edge, and that delete removes only that edge. The nodes
 * are stored first through the inherited entityManager. The "a1" in the info matches the activity
 * type id, and "job" matches the name given to the process flow activity.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityTypeInfo;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jActivityTypeMetadataPersistenceManagerTest extends GraphTestSupport {

    @Test
    void persistsOneActivityTypeEdgeAndDeletesIt() {
        Neo4jActivityTypeMetadataPersistenceManager manager = new Neo4jActivityTypeMetadataPersistenceManager();
        manager.setGraphProvider(graphProvider);
        ActivityTypeDefinition activityType = new ActivityTypeDefinition("RunJob");
        activityType.setId("a1");
        entityManager.persist(activityType);
        ProcessFlowActivityDefinition activity = new ProcessFlowActivityDefinition("job", "RunJob", "Job", "Activity");
        activity.setId("p1");
        entityManager.persist(activity);
        // The pattern is directed from the activity type node to the process flow activity node,
        // so an edge stored the other way round would not be counted.
        String edges = "MATCH (:platform_Activity)-[r:activityType]->(:platform_ProcessFlowActivity) RETURN count(r)";

        manager.persist(new ActivityTypeInfo("a1", "job"));
        // Persisting the same pair a second time must not add a second edge, so the count below
        // stays at 1.
        manager.persist(new ActivityTypeInfo("a1", "job"));
        assertEquals(1, count(edges, Map.of()));
        manager.delete(new ActivityTypeInfo("a1", "job"));
        assertEquals(0, count(edges, Map.of()));
        // Two nodes remain after the delete, so deleting the info leaves both endpoints in place;
        // this count assumes the graph held only these two nodes when the test started.
        assertEquals(2, count("MATCH (n) RETURN count(n)", Map.of()));
    }
}
