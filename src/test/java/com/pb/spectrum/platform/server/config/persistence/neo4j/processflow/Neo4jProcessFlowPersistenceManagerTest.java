/*
 * Checks the process-flow manager across a flow's lifecycle. A definition holds one current
 * editable copy, added versions and at most one exposed version. Adding a version copies
 * activities and data-source locations with fresh ids. Removing versions, flows and exposure
 * changes is reported to metadata persisters, whose calls the inherited told list records. The
 * tests also cover exclusive check-out and listing flows by the activity type their current or
 * exposed version uses.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ConcreteActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.JdbcDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowDescriptor;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.RefActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.TempStreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.persistence.api.processflow.ProcessFlowPersistenceException;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class Neo4jProcessFlowPersistenceManagerTest extends FlowTestSupport {

    /**
     * Counts data-source location nodes across all versions, which shows whether locations are
     * copied, kept or dropped.
     */
    private static final String LOCATIONS = "MATCH (n:platform_DataSourceInterfaceLocation) RETURN count(n)";

    @Test
    void savesAndLoadsDefinitionsAndCurrentVersions() {
        // save returns the definition id; the later saveCurrent attaches a current version to that
        // same definition.
        String savedId = processFlows.save(new ProcessFlowDefinition(null, "Nightly"));
        ProcessFlowVersionDefinition current = processFlowVersion("Nightly", "RunJob");
        processFlows.saveCurrent(current);

        assertTrue(processFlows.exists("Nightly"));
        assertFalse(processFlows.exists("Other"));
        assertEquals(current.getId(), processFlows.loadCurrent("Nightly").getId());
        assertEquals("RunJob", processFlows.loadCurrent("Nightly").getActivities().get(0).getActivityName());
        String id = processFlows.load("Nightly").getId();
        assertEquals(savedId, id);
        assertEquals(id, processFlows.loadCurrentDescriptor("Nightly").getId());
        assertEquals("Nightly", processFlows.getProcessFlowDescriptorById(id).getName());
        assertEquals(id, processFlows.getProcessFlowDescriptorByName("Nightly").getId());
        assertEquals(List.of(id), processFlows.list().stream().map(ProcessFlowDescriptor::getId).collect(Collectors.toList()));
        assertEquals("Nightly", processFlows.listDescriptors().get(0).getName());

        ProcessFlowVersionDefinition replacement = processFlowVersion("Nightly", "Email");
        processFlows.saveCurrent(replacement);
        // The second saveCurrent rewrites the current copy in place: it takes over the first
        // copy's id, and the old RunJob activity is removed, leaving one activity node.
        assertEquals(current.getId(), replacement.getId());
        assertEquals(1, count("MATCH (n:platform_ProcessFlowActivity) RETURN count(n)", Map.of()));
        // Saving the same name with a null id returns the existing id, but a different non-null id
        // with a taken name throws.
        assertEquals(id, processFlows.save(new ProcessFlowDefinition(null, "Nightly")));
        assertThrows(ProcessFlowPersistenceException.class, () -> processFlows.save(new ProcessFlowDefinition("other", "Nightly")));
    }

    @Test
    void addsVersionsWithFreshIdsForActivitiesAndLocations() throws Exception {
        ProcessFlowVersionDefinition current = processFlowVersion("Nightly", "RunJob");
        ProcessFlowActivityDefinition activity = current.getActivities().get(0);
        // One input and two outputs, covering a concrete stream location, a reference to a JDBC
        // location and a concrete temporary stream location.
        activity.setInputs(new ActivityInterfaceLocation[] {new ConcreteActivityLocation("in", new StreamDataSourceLocation("d1", "file:/data/in.csv"))});
        activity.setOutputs(new ActivityInterfaceLocation[] {new RefActivityLocation("out", new JdbcDataSourceLocation("d2", "orders")),
                new ConcreteActivityLocation("tmp", new TempStreamDataSourceLocation("d3", "file:/tmp/t.csv"))});
        processFlows.saveCurrent(current);
        // The new version copies the current copy, so it gets fresh ids for the version, its
        // activity and each location. That gives 3 locations in the current copy plus 3 in the
        // version, 6 in all.
        String versionId = processFlows.addVersion(processFlows.loadCurrent("Nightly"));

        ProcessFlowActivityDefinition added = processFlows.loadVersion(versionId).getActivities().get(0);
        assertNotEquals(current.getId(), versionId);
        assertNotEquals(activity.getId(), added.getId());
        assertTrue(added.getInputs()[0] instanceof ConcreteActivityLocation);
        assertEquals("file:/data/in.csv", ((StreamDataSourceLocation) added.getInputs()[0].getLocation()).url().toString());
        assertTrue(added.getOutputs()[0] instanceof RefActivityLocation);
        assertEquals("orders", ((JdbcDataSourceLocation) added.getOutputs()[0].getLocation()).getConnectionName());
        assertTrue(added.getOutputs()[1].getLocation() instanceof TempStreamDataSourceLocation);
        assertNotEquals("d1", added.getInputs()[0].getLocation().getId());
        assertEquals(6, count(LOCATIONS, Map.of()));
        assertFalse(processFlows.isVersionExposed(versionId));

        // The current copy cannot be removed as a version, and the exposed version cannot be
        // removed until unexposed.
        assertThrows(ProcessFlowPersistenceException.class, () -> processFlows.removeVersion(current.getId()));
        processFlows.expose(versionId);
        assertTrue(processFlows.isVersionExposed(versionId));
        assertThrows(ProcessFlowPersistenceException.class, () -> processFlows.removeVersion(versionId));
        // unexpose takes the flow name, not a version id.
        processFlows.unexpose("Nightly");
        processFlows.removeVersion(versionId);
        assertNull(processFlows.loadVersion(versionId));
        // Removing the version drops its three copied locations and reports the removal of its
        // ProcessFlowInfo.
        assertEquals(3, count(LOCATIONS, Map.of()));
        assertTrue(told.contains("remove ProcessFlowInfo " + versionId));

        // Without metadata persisters, adding and removing a version must still work.
        processFlows.setMetadataPersisterProvider(NO_PERSISTERS);
        String last = processFlows.addVersion(processFlows.loadCurrent("Nightly"));
        processFlows.removeVersion(last);
        assertNull(processFlows.loadVersion(last));
    }

    @Test
    void savingTheCurrentCopyAgainKeepsItsDataSourceLocations() throws Exception {
        ProcessFlowVersionDefinition current = processFlowVersion("Nightly", "RunJob");
        current.getActivities().get(0).setInputs(new ActivityInterfaceLocation[] {new ConcreteActivityLocation("in", new StreamDataSourceLocation("d1", "file:/data/in.csv"))});
        current.getActivities().get(0).setOutputs(new ActivityInterfaceLocation[] {new RefActivityLocation("out", new JdbcDataSourceLocation("d2", "orders"))});
        processFlows.saveCurrent(current);
        // Saving the loaded current copy back over itself must neither duplicate nor lose its two
        // locations.
        processFlows.saveCurrent(processFlows.loadCurrent("Nightly"));

        ProcessFlowActivityDefinition saved = processFlows.loadCurrent("Nightly").getActivities().get(0);
        assertEquals("file:/data/in.csv", ((StreamDataSourceLocation) saved.getInputs()[0].getLocation()).url().toString());
        assertEquals("orders", ((JdbcDataSourceLocation) saved.getOutputs()[0].getLocation()).getConnectionName());
        assertEquals(2, count(LOCATIONS, Map.of()));
    }

    @Test
    void exposeMovesTheExposedEdgeAndWithdrawsTheOldVersionsActivities() {
        processFlows.saveCurrent(processFlowVersion("Nightly", "RunJob"));
        String first = processFlows.addVersion(processFlows.loadCurrent("Nightly"));
        String second = processFlows.addVersion(processFlows.loadCurrent("Nightly"));

        processFlows.expose(first);
        // Exposing the second version moves the exposed edge off the first. The first version's
        // activity TemplateConfig is withdrawn, and the second version's ProcessFlowInfo is
        // persisted with the exposed marker.
        processFlows.expose(second);
        assertTrue(told.contains("remove TemplateConfig " + processFlows.loadVersion(first).getActivities().get(0).getId()));
        assertTrue(told.contains("persist ProcessFlowInfo " + second + " exposed"));
        assertTrue(processFlows.isExposed("Nightly"));
        assertEquals(second, processFlows.loadExposed("Nightly").getId());
        assertEquals(List.of(second), processFlows.listExposed().stream().map(v -> v.getId()).collect(Collectors.toList()));
        assertEquals(second, processFlows.listExposedDescriptors().get(0).getId());
        assertEquals("Nightly", processFlows.listExposedDescriptors().get(0).getName());

        processFlows.unexpose("Nightly");
        assertFalse(processFlows.isExposed("Nightly"));
        assertNull(processFlows.loadExposed("Nightly"));
        assertTrue(processFlows.listExposed().isEmpty());
    }

    @Test
    void checkOutIsExclusiveAndCheckInNeedsTheOwnerUnlessForced() throws Exception {
        // Both users are stored as accounts; `me` is the name of the user running the JVM.
        String me = System.getProperty("user.name");
        entityManager.persist(new UserAccount(me));
        entityManager.persist(new UserAccount("other"));
        processFlows.saveCurrent(processFlowVersion("Nightly"));

        processFlows.checkOut("Nightly", me);
        assertEquals(me, processFlows.getCheckedOutUser("Nightly"));
        // While the flow is checked out, a check-out by another user fails.
        assertThrows(PersistenceException.class, () -> processFlows.checkOut("Nightly", "other"));
        processFlows.checkIn("Nightly", false);
        assertNull(processFlows.getCheckedOutUser("Nightly"));

        processFlows.checkOut("Nightly", "other");
        // The flow is held by "other" rather than `me`, so a non-forced check-in throws; passing
        // true forces the release.
        assertThrows(ProcessFlowConfigurationException.class, () -> processFlows.checkIn("Nightly", false));
        processFlows.checkIn("Nightly", true);
        assertNull(processFlows.getCheckedOutUser("Nightly"));
        // Checking out a flow that does not exist throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> processFlows.checkOut("Unknown", me));
    }

    @Test
    void listsTheFlowsWhoseCurrentOrExposedVersionUsesAnActivity() {
        ActivityTypeDefinition runJob = new ActivityTypeDefinition("RunJob");
        // The activity type is stored with its id set to "RunJob", the same value listConnected is
        // given.
        runJob.setId("RunJob");
        entityManager.persist(runJob);
        ProcessFlowVersionDefinition nightly = processFlowVersion("Nightly", "RunJob");
        processFlows.saveCurrent(nightly);
        processFlows.saveCurrent(processFlowVersion("Weekly", "Email"));
        // The added version is neither current nor exposed, so Nightly's current copy is the only
        // match.
        processFlows.addVersion(processFlows.loadCurrent("Nightly"));

        assertEquals(List.of(nightly.getId()), processFlows.listConnected("RunJob").stream().map(v -> v.getId()).collect(Collectors.toList()));
        assertEquals(List.of("Nightly"), processFlows.listConnectedDescriptors("RunJob").stream()
                .map(ProcessFlowDescriptor::getName).collect(Collectors.toList()));
        // Weekly's current version uses Email, but no Email activity type is stored, so nothing is
        // listed.
        assertTrue(processFlows.listConnected("Email").isEmpty());
    }

    @Test
    void removeTakesEveryVersionTheCurrentCopyAndTheDefinition() {
        ProcessFlowVersionDefinition current = processFlowVersion("Nightly", "RunJob");
        processFlows.saveCurrent(current);
        String first = processFlows.addVersion(processFlows.loadCurrent("Nightly"));
        String second = processFlows.addVersion(processFlows.loadCurrent("Nightly"));
        processFlows.expose(second);
        processFlows.saveCurrent(processFlowVersion("Weekly"));

        // Removing Nightly must take its two added versions (one of them exposed), its current
        // copy and its definition, while leaving Weekly alone.
        processFlows.remove("Nightly");

        assertFalse(processFlows.exists("Nightly"));
        assertTrue(processFlows.exists("Weekly"));
        // Weekly was saved without activities, so zero activity nodes also shows that all of
        // Nightly's activities are gone.
        assertEquals(0, count("MATCH (n) WHERE n:platform_ProcessFlowActivity OR n.name = 'Nightly' RETURN count(n)", Map.of()));
        // The exposed version's removal is reported with the " exposed" suffix; the other two are
        // reported without it.
        assertTrue(told.containsAll(List.of("remove ProcessFlowInfo " + first, "remove ProcessFlowInfo " + second + " exposed",
                "remove ProcessFlowInfo " + current.getId())));
    }
}
