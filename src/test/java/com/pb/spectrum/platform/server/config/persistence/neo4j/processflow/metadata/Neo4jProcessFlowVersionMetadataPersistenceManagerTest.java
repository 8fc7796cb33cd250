/*
 * Checks how saving, versioning, exposing and unexposing a process flow rebuild the edges from
 * activity type nodes to its activities. A plain activityType edge is counted separately from the
 * activityTypeDataflow edge that the job activity gets. The test compares counts after each step:
 * current version only, current plus an exposed version, and current only again.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jProcessFlowVersionMetadataPersistenceManagerTest extends FlowTestSupport {

    /**
     * One query serves both edge kinds: the relationship type arrives as the $type parameter and
     * is compared with type(r).
     */
    private static final String EDGES = "MATCH (:platform_Activity)-[r]->(:platform_ProcessFlowActivity) WHERE type(r) = $type RETURN count(r)";

    /**
     * Builds a fresh "Nightly" definition from the shared helper and adds a job activity of type
     * RunJob, whose activity class names the job activity that is expected to get the extra
     * dataflow edge.
     */
    private ProcessFlowVersionDefinition nightly() {
        ProcessFlowVersionDefinition version = processFlowVersion("Nightly", "Email");
        version.getActivities().add(new ProcessFlowActivityDefinition("job", "RunJob", "Job",
                "com.g1.dcg.server.processflow.activities.job.JobActivity"));
        return version;
    }

    @Test
    void rebuildsActivityTypeEdgesForCurrentAndExposedVersionsAndDataflowEdgesForJobs() {
        // Each activity type uses its name as its id, so edges can be matched to "RunJob" and
        // "Email".
        for (String name : new String[] {"RunJob", "Email"}) {
            ActivityTypeDefinition activity = new ActivityTypeDefinition(name);
            activity.setId(name);
            entityManager.persist(activity);
        }
        processFlows.saveCurrent(nightly());
        String added = processFlows.addVersion(processFlows.loadCurrent("Nightly"));
        // After saveCurrent and addVersion the counts are 2 and 1: only the current version's
        // activities are linked, and the added version contributes nothing while it is unexposed.
        assertEquals(2, count(EDGES, Map.of("type", "activityType")));
        assertEquals(1, count(EDGES, Map.of("type", "activityTypeDataflow")));

        processFlows.expose(added);
        // Exposing the added version doubles both counts, 2 to 4 and 1 to 2, because the exposed
        // copy gets its own set of edges.
        assertEquals(4, count(EDGES, Map.of("type", "activityType")));
        assertEquals(2, count(EDGES, Map.of("type", "activityTypeDataflow")));

        processFlows.unexpose("Nightly");
        processFlows.saveCurrent(nightly());
        // After unexpose and a new saveCurrent the counts fall back to 2 and 1, so the exposed
        // copy's edges are removed and the current ones are rebuilt rather than added again.
        assertEquals(2, count(EDGES, Map.of("type", "activityType")));
        assertEquals(1, count(EDGES, Map.of("type", "activityTypeDataflow")));
    }
}
