/*
 * Checks the file-data-source manager, which turns the file locations of process-flow activities
 * into file-item nodes keyed by absolute path. Saving a process-flow version sends each activity
 * through this manager, because the test swaps it in as the activity persister. Each file item
 * links to the activities that use it and to the stored file-server connection. Deleting an
 * activity unlinks it and drops file items no activity uses any more.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.g1.dcg.activity.ActivityLocation;
import com.pb.spectrum.api.metadata.activity.ProcessFlowActivityInfo;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ConcreteActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.persistence.neo4j.FlowTestSupport;
import com.pb.spectrum.platform.server.config.persistence.neo4j.connection.Neo4jResourceConnectionPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.connection.PersistentResourceConnectionDefinitionPersistenceManager;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jJobActivityDataSourcePersistenceManagerTest extends FlowTestSupport {

    /**
     * Builds a concrete location with no id over a stream data source for the given URL.
     */
    private static ActivityInterfaceLocation file(String name, String url) {
        return new ConcreteActivityLocation(name, new StreamDataSourceLocation(null, url));
    }

    @Test
    void keepsOneFileItemPerPathLinkedToItsActivitiesAndTheFileServer() {
        ResourceConnectionType fileServer = new ResourceConnectionType("file", "server");
        PersistentResourceConnectionDefinitionPersistenceManager connectionStore = new PersistentResourceConnectionDefinitionPersistenceManager();
        connectionStore.setEntityManager(entityManager);
        connectionStore.initialize();
        Neo4jResourceConnectionPersistenceManager connections = new Neo4jResourceConnectionPersistenceManager();
        connections.setPersistenceManager(connectionStore);
        connections.setConnectionTypes(Map.of(fileServer, new ResourceConnectionDescriptor(false, null)));
        connections.save(new ResourceConnectionDefinition(null, "pb.fileservers.file.name", false, fileServer, Map.of()), null);
        Neo4jJobActivityDataSourcePersistenceManager files = new Neo4jJobActivityDataSourcePersistenceManager();
        files.setEntityManager(entityManager);
        files.setRelationshipManager(relationshipManager);
        files.setGraphProvider(graphProvider);
        files.setResourceConnectionPersistenceManager(connections);
        files.initialize();
        // activityPersister comes from FlowTestSupport; replacing it makes
        // processFlows.saveCurrent call files.save and files.delete for each activity.
        activityPersister = persister(files::save, files::delete);

        ProcessFlowVersionDefinition version = processFlowVersion("Nightly", "RunJob", "Copy");
        // Both activities read the same URL, with its space percent-encoded, so they must share
        // one file item.
        version.getActivities().get(0).setInputs(new ActivityInterfaceLocation[] {file("in", "file:/data/my%20orders.csv")});
        ProcessFlowActivityDefinition copy = version.getActivities().get(1);
        copy.setInputs(new ActivityInterfaceLocation[] {file("in", "file:/data/my%20orders.csv")});
        copy.setOutputs(new ActivityInterfaceLocation[] {file("out", "file:/data/out.csv")});
        processFlows.saveCurrent(version);

        // The item id is the absolute, decoded path, and the file name is decoded as well:
        // "my%20orders.csv" is stored as "my orders.csv".
        assertEquals(1, count("MATCH (n:platform_ActivityFileItem {id: $id, fileName: 'my orders.csv', locationName: 'in'}) RETURN count(n)",
                Map.of("id", new File("/data/my orders.csv").getAbsolutePath())));
        // Two items: the shared input file and Copy's output file.
        assertEquals(2, count("MATCH (n:platform_ActivityFileItem) RETURN count(n)", Map.of()));
        // Three links: RunJob to the input, Copy to the input, and Copy to the output.
        assertEquals(3, count("MATCH (:platform_ProcessFlowActivity)-[r:fromActivityFileItem]->(:platform_ActivityFileItem) RETURN count(r)", Map.of()));
        assertEquals(2, count("MATCH (:platform_ResourceConnection)-[r:dataSourceConnection]->(:platform_ActivityFileItem) RETURN count(r)", Map.of()));

        // The delete call takes activity info, so Copy's location arrays are cast to
        // ActivityLocation arrays.
        files.delete(new ProcessFlowActivityInfo(copy.getId(), "Copy", "Copy", Map.of(),
                (ActivityLocation[]) copy.getInputs(), (ActivityLocation[]) copy.getOutputs()));
        assertEquals(1, count("MATCH (:platform_ProcessFlowActivity)-[r:fromActivityFileItem]->(:platform_ActivityFileItem) RETURN count(r)", Map.of()));
        // The output item had only Copy, so it goes; the shared input item stays because RunJob
        // still links to it.
        assertEquals(1, count("MATCH (n:platform_ActivityFileItem) RETURN count(n)", Map.of()));
    }
}
