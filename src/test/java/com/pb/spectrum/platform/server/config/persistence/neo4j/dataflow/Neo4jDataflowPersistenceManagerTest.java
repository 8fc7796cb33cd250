/*
 * Drives the dataflow manager end to end using the shared flow fixtures. It saves a definition and
 * its current version, adds versions as copies with fresh ids, and exposes one version at a time.
 * It also pages, searches and sorts the list, locks with check-out, finds dataflows linked through
 * stages, subflows and reports, and removes them. Each change that creates or drops a version is
 * checked in two places: in the graph, by counting nodes and edges with Cypher, and in the told
 * list. That list records messages such as "remove DataflowInfo" followed by a version id.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDescriptor;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowReportDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.flow.FlowListDescriptor;
import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.api.dataflow.DataflowPersistenceException;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class Neo4jDataflowPersistenceManagerTest extends FlowTestSupport {

    /**
     * Counts reportType edges from report templates to the reports of the version with the given
     * id; the expose tests expect one per report on an exposed version and none once it is
     * withdrawn.
     */
    private static final String REPORTS_OF_VERSION = "MATCH (:platform_ReportTemplate)-[r:reportType]->(:platform_DataflowReport)"
            + "<-[:report]-(:platform_DataflowVersion {id: $id}) RETURN count(r)";

    /**
     * List descriptors and plain descriptors each have their own getName, so every element is cast
     * to whichever it is; any other element type throws ClassCastException.
     */
    private static List<String> names(Collection<?> descriptors) {
        return descriptors.stream().map(d -> d instanceof FlowListDescriptor ? ((FlowListDescriptor) d).getName()
                : ((DataflowDescriptor) d).getName()).collect(Collectors.toList());
    }

    /**
     * The type is set before saveCurrent so the stored version carries it; saveCurrent also fills
     * in the version id, which is why the same object is returned for later lookups.
     */
    private DataflowVersionDefinition saveCurrent(String name, DataflowType type, String... stageNames) {
        DataflowVersionDefinition version = dataflowVersion(name, stageNames);
        version.setType(type);
        dataflows.saveCurrent(version);
        return version;
    }

    /**
     * Each stage type node gets its name as its id, the same string the later stage lookups pass.
     */
    private void persistStages(String... names) {
        for (String name : names) {
            StageTypeDefinition stage = new StageTypeDefinition(name);
            stage.setId(name);
            entityManager.persist(stage);
        }
    }

    @Test
    void savesAndLoadsDefinitionsAndCurrentVersions() {
        // With a null id, save assigns a new id and returns it.
        String savedId = dataflows.save(new DataflowDefinition(null, "Orders"));
        DataflowVersionDefinition current = dataflowVersion("Orders", "Geocoder");
        current.getReports().add(new DataflowReportDefinition("Summary", "db"));
        dataflows.saveCurrent(current);

        assertTrue(dataflows.exists("Orders"));
        assertFalse(dataflows.exists("Other"));
        DataflowVersionDefinition loaded = dataflows.loadCurrent("Orders");
        assertEquals(current.getId(), loaded.getId());
        assertEquals("Geocoder", loaded.getStages().get(0).getStageName());
        assertEquals("Summary", loaded.getReports().get(0).getReportTemplateName());
        assertEquals(current.getId(), dataflows.findCurrentSavedVersionId("Orders"));
        String id = dataflows.load("Orders").getId();
        assertEquals(savedId, id);
        // The current descriptor carries the definition id from save, not the version id.
        assertEquals(id, dataflows.loadCurrentDescriptor("Orders").getId());

        DataflowVersionDefinition replacement = dataflowVersion("Orders", "Matcher");
        // A second saveCurrent for the same name gives the replacement the existing current
        // version id and replaces its stages. The stage count of 1 shows the old Geocoder stage
        // node was deleted.
        dataflows.saveCurrent(replacement);
        assertEquals(current.getId(), replacement.getId());
        assertEquals("Matcher", dataflows.loadCurrent("Orders").getStages().get(0).getStageName());
        assertEquals(1, count("MATCH (n:platform_DataflowStage) RETURN count(n)", Map.of()));

        // Saving again with a null id under an existing name returns the stored id; saving with a
        // different id under that name throws DataflowPersistenceException.
        assertEquals(id, dataflows.save(new DataflowDefinition(null, "Orders")));
        assertThrows(DataflowPersistenceException.class, () -> dataflows.save(new DataflowDefinition("other", "Orders")));
        assertEquals(List.of(id), dataflows.list().stream().map(DataflowDescriptor::getId).collect(Collectors.toList()));
        String newId = dataflows.save(new DataflowDefinition(null, "Returns"));
        assertEquals(newId, dataflows.load("Returns").getId());
        assertNotNull(newId);
    }

    @Test
    void addsVersionsWithFreshIdsAndRefusesToRemoveTheCurrentOrExposedOne() {
        DataflowVersionDefinition current = dataflowVersion("Orders", "Geocoder");
        dataflows.saveCurrent(current);
        // addVersion stores a copy of the loaded current version as a new version, and the current
        // version stays as it was.
        String versionId = dataflows.addVersion(dataflows.loadCurrent("Orders"));

        DataflowVersionDefinition added = dataflows.loadVersion(versionId);
        assertNotEquals(current.getId(), versionId);
        // Stage ids are regenerated too, so the copy shares no stage nodes with the current
        // version.
        assertNotEquals(current.getStages().get(0).getId(), added.getStages().get(0).getId());
        assertEquals(current.getId(), dataflows.loadCurrent("Orders").getId());
        assertFalse(dataflows.isVersionExposed(versionId));
        // Removing the current version is refused even though it is not exposed.
        assertThrows(DataflowPersistenceException.class, () -> dataflows.removeVersion(current.getId()));
        dataflows.expose(versionId);
        assertTrue(dataflows.isVersionExposed(versionId));
        assertThrows(DataflowPersistenceException.class, () -> dataflows.removeVersion(versionId));

        String other = dataflows.addVersion(dataflows.loadCurrent("Orders"));
        dataflows.removeVersion(other);
        assertNull(dataflows.loadVersion(other));
        assertTrue(told.contains("remove DataflowInfo " + other));
        // 2 stages remain: one in the current version and one in the exposed copy; the removed
        // copy's stage went with it.
        assertEquals(2, count("MATCH (n:platform_DataflowStage) RETURN count(n)", Map.of()));

        // With no metadata persisters set, removeVersion still deletes the version; only the
        // notifications are skipped.
        dataflows.setMetadataPersisterProvider(NO_PERSISTERS);
        String last = dataflows.addVersion(dataflows.loadCurrent("Orders"));
        dataflows.removeVersion(last);
        assertNull(dataflows.loadVersion(last));
    }

    @Test
    void tellsTheStagePersistersOnceOfEachStageOfAChildDataflow() {
        DataflowStageDefinition holder = new DataflowStageDefinition("Holder", "Holder");
        // The holder stage carries a child version whose own stage, a Geocoder, is what the
        // persisters are checked against.
        holder.setChildDataflowVersionDefinition(dataflowVersion("Outer", "Geocoder"));
        DataflowVersionDefinition outer = dataflowVersion("Outer");
        outer.getStages().add(holder);
        dataflows.saveCurrent(outer);
        dataflows.remove("Outer");

        // The leading space makes this match "persist DataflowStageInfo <id>" and "remove
        // DataflowStageInfo <id>" exactly.
        String stage = " DataflowStageInfo " + holder.getChildDataflowVersionDefinition().getStages().get(0).getId();
        // Exactly once each: the child's stage is not reported a second time through the outer
        // version that holds it.
        assertEquals(1, Collections.frequency(told, "persist" + stage));
        assertEquals(1, Collections.frequency(told, "remove" + stage));
    }

    @Test
    void exposeMovesTheExposedEdgeAndWithdrawsTheOldVersionsMetadata() {
        // The template node is needed for REPORTS_OF_VERSION to match anything.
        entityManager.persist(new ReportTemplateDefinition("Summary", "pdf"));
        DataflowVersionDefinition current = dataflowVersion("Orders");
        current.getReports().add(new DataflowReportDefinition("Summary", "db"));
        dataflows.saveCurrent(current);
        String first = dataflows.addVersion(dataflows.loadCurrent("Orders"));
        String second = dataflows.addVersion(dataflows.loadCurrent("Orders"));

        dataflows.expose(first);
        assertEquals(1, count(REPORTS_OF_VERSION, Map.of("id", first)));
        // Exposing the second version moves the exposed edge and drops the first version's report
        // edges.
        dataflows.expose(second);
        assertEquals(0, count(REPORTS_OF_VERSION, Map.of("id", first)));
        assertEquals(1, count(REPORTS_OF_VERSION, Map.of("id", second)));
        // An exposed version is announced with the suffix " exposed".
        assertTrue(told.contains("persist DataflowInfo " + second + " exposed"));
        assertTrue(dataflows.isExposed("Orders"));
        assertEquals(second, dataflows.loadExposed("Orders").getId());
        assertEquals(second, dataflows.listExposed().get(0).getId());
        assertEquals(1, dataflows.listExposed().size());
        assertEquals(second, dataflows.listExposedDescriptors().get(0).getId());
        assertEquals("Orders", dataflows.listExposedDescriptors().get(0).getName());
        // The exposed edge records the JVM's user.name as exposedBy and a positive exposedDate.
        assertEquals(1, count("MATCH ()-[r:exposed {exposedBy: $user}]->() WHERE r.exposedDate > 0 RETURN count(r)",
                Map.of("user", System.getProperty("user.name"))));

        dataflows.unexpose("Orders");
        assertFalse(dataflows.isExposed("Orders"));
        assertNull(dataflows.loadExposed("Orders"));
        assertEquals(0, count(REPORTS_OF_VERSION, Map.of("id", second)));
        // After unexpose, the same version is announced again without the " exposed" suffix.
        assertTrue(told.contains("persist DataflowInfo " + second));
    }

    @Test
    void listsPagesSearchesAndOrdersTheDataflows() {
        entityManager.persist(new UserAccount("ann"));
        entityManager.persist(new UserAccount("bob"));
        saveCurrent("beta", DataflowType.Job);
        saveCurrent("Alpha", DataflowType.Service);
        saveCurrent("gamma", DataflowType.Subflow);
        dataflows.checkOut("gamma", "ann");
        dataflows.checkOut("beta", "bob");
        String exposed = dataflows.addVersion(dataflows.loadCurrent("beta"));
        dataflows.expose(exposed);

        assertEquals(List.of("Alpha", "beta", "gamma"), names(dataflows.list(10, 0, null, "name", true)));
        // A limit of 1 and an offset of 1 give the second name in order, and an empty search
        // string filters nothing, like null.
        assertEquals(List.of("beta"), names(dataflows.list(1, 1, "", "name", true)));
        // An unrecognised sort key descending yields the names in descending order.
        assertEquals(List.of("gamma", "beta", "Alpha"), names(dataflows.list(10, 0, null, "unknown", false)));
        // Sorting by type orders Job, Service, Subflow.
        assertEquals(List.of("beta", "Alpha", "gamma"), names(dataflows.list(10, 0, null, "type", true)));
        // Sorting by checkedOutBy ascending gives ann, then bob, then the one not checked out
        // last.
        assertEquals(List.of("gamma", "beta", "Alpha"), names(dataflows.list(10, 0, null, "checkedOutBy", true)));
        List<FlowListDescriptor> byDate = dataflows.list(10, 0, null, "lastModifiedDate", false);
        // Checked pair by pair so equal timestamps still pass.
        for (int i = 1; i < byDate.size(); i++) {
            assertFalse(byDate.get(i).getLastModifiedDate().after(byDate.get(i - 1).getLastModifiedDate()));
        }
        // "ET" finds "beta", so the search ignores case; the row also carries the check-out user,
        // exposure and type.
        List<FlowListDescriptor> found = dataflows.list(10, 0, "ET", "name", true);
        assertEquals(List.of("beta"), names(found));
        assertEquals("bob", found.get(0).getCheckedOutUser());
        assertTrue(found.get(0).isExposed());
        assertEquals(exposed, found.get(0).getExposedVersionId());
        assertEquals("Job", found.get(0).getType());
        assertEquals("Dataflow", found.get(0).getEntityType());
        // Every name contains an a in some case, so "A" counts all 3; "et" counts only beta, and
        // null counts everything.
        assertEquals(3, dataflows.countAll("A"));
        assertEquals(1, dataflows.countAll("et"));
        assertEquals(3, dataflows.countAll(null));
    }

    @Test
    void checkOutIsExclusiveAndCheckInNeedsTheOwnerUnlessForced() throws Exception {
        String me = System.getProperty("user.name");
        entityManager.persist(new UserAccount(me));
        entityManager.persist(new UserAccount("other"));
        saveCurrent("Orders", DataflowType.Job);

        dataflows.checkOut("Orders", me);
        // Checking out again as the same user succeeds.
        dataflows.checkOut("Orders", me);
        assertEquals(me, dataflows.getCheckedOutUser("Orders"));
        // While one user holds the check-out, another user's checkOut throws PersistenceException.
        assertThrows(PersistenceException.class, () -> dataflows.checkOut("Orders", "other"));
        dataflows.checkIn("Orders", false);
        assertNull(dataflows.getCheckedOutUser("Orders"));

        dataflows.checkOut("Orders", "other");
        // checkIn takes no user, so ownership is checked against the JVM's user.name; with "other"
        // holding it, an unforced check-in throws, and a forced one clears it.
        assertThrows(DataflowConfigurationException.class, () -> dataflows.checkIn("Orders", false));
        dataflows.checkIn("Orders", true);
        assertNull(dataflows.getCheckedOutUser("Orders"));
    }

    @Test
    void findsDataflowsConnectedThroughChildDataflowsSubflowsAndReports() {
        persistStages("Geocoder", "Sub");
        entityManager.persist(new ReportTemplateDefinition("Summary", "pdf"));
        saveCurrent("Sub", DataflowType.Subflow, "Geocoder");
        DataflowVersionDefinition child = dataflowVersion("Outer", "Geocoder");
        child.setType(DataflowType.Child);
        child.getReports().add(new DataflowReportDefinition("Summary", "db"));
        DataflowStageDefinition holder = new DataflowStageDefinition("Holder", "Holder");
        holder.setChildDataflowVersionDefinition(child);
        DataflowVersionDefinition outer = dataflowVersion("Outer");
        outer.getStages().add(holder);
        dataflows.saveCurrent(outer);
        saveCurrent("Main", DataflowType.Job, "Sub");
        saveCurrent("Unrelated", DataflowType.Job, "Matcher");

        // With false, only dataflows whose stages use Geocoder directly are returned: Sub, and
        // Outer through its child version. With true, Main is added because it uses the Sub
        // subflow. Unrelated is never returned.
        assertEquals(Set.of("Sub", "Outer"), dataflows.listConnectedDataflowNamesByStage("Geocoder", false));
        assertEquals(Set.of("Sub", "Outer", "Main"), dataflows.listConnectedDataflowNamesByStage("Geocoder", true));
        assertEquals(Set.of("Sub", "Outer"), Set.copyOf(names(dataflows.listConnectedDataflowsByStage("Geocoder"))));
        // Only Outer is found, through the report on its child version.
        assertEquals(List.of("Outer"), names(dataflows.listConnectedDataflowsByReportTemplate("Summary")));
    }

    @Test
    void renamesThePortsOfWebServiceStages() {
        // The node with this label marks "Weather" as a web service stage name.
        cypher("CREATE (:externalwebservices_WebServiceInvokerDefinition {name: 'Weather'})", Map.of());
        DataflowVersionDefinition version = dataflowVersion("Orders", "Weather", "Geocoder");
        for (DataflowStageDefinition stage : version.getStages()) {
            stage.getInputPorts().add(new DataflowInputPortDefinition("Input"));
            stage.getOutputPorts().add(new DataflowOutputPortDefinition("Output"));
        }

        // Only the stage named after the web service node gets its ports renamed to input_port and
        // output_port, label included; the Geocoder stage keeps "Input".
        dataflows.adjustInputsForEWS(version);

        DataflowStageDefinition weather = version.getStages().get(0);
        assertEquals("input_port", weather.getInputPorts().get(0).getPortName());
        assertEquals("input_port", weather.getInputPorts().get(0).getLabel());
        assertEquals("output_port", weather.getOutputPorts().get(0).getPortName());
        assertEquals("Input", version.getStages().get(1).getInputPorts().get(0).getPortName());
    }

    @Test
    void removeTakesEveryVersionTheCurrentCopyAndTheDefinition() {
        DataflowVersionDefinition current = dataflowVersion("Orders", "Geocoder");
        dataflows.saveCurrent(current);
        String first = dataflows.addVersion(dataflows.loadCurrent("Orders"));
        String second = dataflows.addVersion(dataflows.loadCurrent("Orders"));
        dataflows.expose(second);
        saveCurrent("Other", DataflowType.Job);

        dataflows.remove("Orders");

        assertFalse(dataflows.exists("Orders"));
        assertTrue(dataflows.exists("Other"));
        // "Other" has no stages, so a count of 0 shows every stage node of Orders and every node
        // named Orders is gone.
        assertEquals(0, count("MATCH (n) WHERE n:platform_DataflowStage OR n.name = 'Orders' RETURN count(n)", Map.of()));
        // Removal announces each version, and the exposed one carries its " exposed" suffix.
        assertTrue(told.containsAll(List.of("remove DataflowInfo " + first, "remove DataflowInfo " + second + " exposed",
                "remove DataflowInfo " + current.getId())));
    }
}
