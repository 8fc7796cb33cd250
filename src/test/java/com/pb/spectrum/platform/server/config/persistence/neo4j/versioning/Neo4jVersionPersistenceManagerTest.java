/*
 * Checks that the version manager sends each version operation to the manager for the flow's
 * entity type. A map binds Dataflow to the dataflow flow manager and ProcessFlow to the process
 * flow manager; the version manager looks up the entity type of a version id and calls the
 * matching provider. The first test runs the add, load, metadata, list and remove paths for both
 * kinds. The second checks that unknown version ids and null arguments are rejected.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.versioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.api.versioning.VersionDescriptor;
import com.pb.spectrum.platform.server.config.persistence.api.versioning.VersionPersistenceException;
import com.pb.spectrum.platform.server.config.persistence.api.versioning.VersionPersistenceProvider;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jVersionPersistenceManagerTest extends FlowTestSupport {

    /**
     * Built once per test instance and wired in the constructor below, before any test method
     * runs.
     */
    private final Neo4jVersionPersistenceManager versions = new Neo4jVersionPersistenceManager();

    Neo4jVersionPersistenceManagerTest() {
        versions.setEntityManager(entityManager);
        versions.setGraphProvider(graphProvider);
        versions.setGraphStatementBuilder(graphProvider.getGraphStatementBuilder());
        // Each anonymous provider forwards loadVersion, addVersion and removeVersion to one flow
        // manager. addVersion casts to that kind's concrete version class, so a version routed to
        // the wrong entry would fail with ClassCastException.
        versions.setVersionPersistenceProviders(Map.of(EntityType.Dataflow, new VersionPersistenceProvider<Version>() {
            @Override
            public Version loadVersion(String versionId) {
                return dataflows.loadVersion(versionId);
            }

            @Override
            public String addVersion(Version version) {
                return dataflows.addVersion((DataflowVersionDefinition) version);
            }

            @Override
            public void removeVersion(String versionId) {
                dataflows.removeVersion(versionId);
            }
        }, EntityType.ProcessFlow, new VersionPersistenceProvider<Version>() {
            @Override
            public Version loadVersion(String versionId) {
                return processFlows.loadVersion(versionId);
            }

            @Override
            public String addVersion(Version version) {
                return processFlows.addVersion((ProcessFlowVersionDefinition) version);
            }

            @Override
            public void removeVersion(String versionId) {
                processFlows.removeVersion(versionId);
            }
        }));
        // initialize runs only after the entity manager, graph provider, statement builder and
        // provider map are all set.
        versions.initialize();
    }

    @Test
    void sendsEachVersionOperationToTheManagerOfTheFlowsEntityType() {
        dataflows.saveCurrent(dataflowVersion("Orders"));
        processFlows.saveCurrent(processFlowVersion("Nightly"));
        String dataflowVersion = versions.addVersion(dataflows.loadCurrent("Orders"));
        String processFlowVersion = versions.addVersion(processFlows.loadCurrent("Nightly"));

        // The entity type is worked out from the version id alone, and loadVersion returns the
        // concrete class of that kind.
        assertEquals(EntityType.Dataflow, versions.getEntityType(dataflowVersion));
        assertEquals(EntityType.ProcessFlow, versions.getEntityType(processFlowVersion));
        assertTrue(versions.loadVersion(dataflowVersion) instanceof DataflowVersionDefinition);
        assertTrue(versions.loadVersion(processFlowVersion) instanceof ProcessFlowVersionDefinition);

        // Sets the version name to "v2" and the comment to "fixed"; the name shows up in
        // listVersions, and the comment comes back through loadVersion.
        versions.updateVersionMetadata(dataflowVersion, "v2", "fixed");
        List<VersionDescriptor> listed = versions.listVersions("Orders", EntityType.Dataflow);
        // The list holds only the version added above, not the current saved definition of
        // "Orders".
        assertEquals(1, listed.size());
        assertEquals(dataflowVersion, listed.get(0).getId());
        assertEquals("v2", listed.get(0).getVersionName());
        assertEquals("fixed", versions.loadVersion(dataflowVersion).getVersionComment());
        // Listing "Orders" as a ProcessFlow gives an empty list rather than the dataflow's
        // versions, so the entity type filters the result.
        assertTrue(versions.listVersions("Orders", EntityType.ProcessFlow).isEmpty());

        // Removal goes through the process flow provider, and afterwards the process flow
        // manager's own loadVersion returns null.
        versions.removeVersion(processFlowVersion);
        assertNull(processFlows.loadVersion(processFlowVersion));
    }

    @Test
    void rejectsUnknownVersionsAndMissingArguments() {
        dataflows.saveCurrent(dataflowVersion("Orders"));
        // A real saved version id is used so that the metadata failure below comes from the null
        // name, not from an unknown id.
        String current = dataflows.findCurrentSavedVersionId("Orders");

        // Unknown ids give VersionPersistenceException for type lookup, load and remove alike.
        assertThrows(VersionPersistenceException.class, () -> versions.getEntityType("unknown"));
        assertThrows(VersionPersistenceException.class, () -> versions.loadVersion("unknown"));
        assertThrows(VersionPersistenceException.class, () -> versions.removeVersion("unknown"));
        // A null version name or a null entity type is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> versions.updateVersionMetadata(current, null, "comment"));
        assertThrows(IllegalArgumentException.class, () -> versions.listVersions("Orders", null));
    }
}
