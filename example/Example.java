/*
 * Runs the setting, product data and dataflow persistence managers end to end against an embedded
 * graph database created in a new temporary directory. One EntityManager over that database is
 * shared by all three managers. The setting store, the product data manager and the dataflow
 * manager each get their collaborators through setters and only then have initialize() called.
 * Settings are saved and listed for one user and application. Two product data instances are
 * created and listed. A dataflow version is saved as current, copied into a new version, exposed
 * and read back.
 */
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.setting.Setting;
import com.pb.spectrum.platform.server.common.datamanager.ProductDataMetadata;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.Neo4jDataflowPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.product.Neo4jProductDataPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.setting.Neo4jSettingPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.setting.PersistentSettingPersistenceManager;

import java.nio.file.Files;
import java.util.List;

import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;
import org.neo4j.graphdb.GraphDatabaseService;

/**
 * Opens an embedded database in a temporary folder, wires three managers as a caller does, and
 * prints what they return.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // createTempDirectory makes a new, uniquely named directory on each call, so every run
        // starts from a new store directory.
        DatabaseManagementService service = new DatabaseManagementServiceBuilder(Files.createTempDirectory("graph-example")).build();
        try {
            // "neo4j" is the default database name of an embedded Neo4j service.
            GraphDatabaseService database = service.database("neo4j");
            // Every manager below is handed this same EntityManager, so they all read and write
            // the same database.
            EntityManager entityManager = new EntityManager(database);

            PersistentSettingPersistenceManager settingStore = new PersistentSettingPersistenceManager();
            settingStore.setEntityManager(entityManager);
            // The store gets its entity manager before initialize(), which is the order the
            // setters and initialize call here follow.
            settingStore.initialize();
            Neo4jSettingPersistenceManager settings = new Neo4jSettingPersistenceManager();
            // The setting manager does no work of its own against the database; it is handed the
            // already initialized store.
            settings.setPersistenceManager(settingStore);
            settings.save("ann", "designer", new Setting("theme", "dark"));
            // The same key is saved a second time with a new value, so the listing below shows how
            // the manager treats a repeated key.
            settings.save("ann", "designer", new Setting("theme", "light"));
            settings.save("ann", "designer", new Setting("zoom", "150"));
            for (Setting setting : settings.findByApplication("ann", "designer")) {
                System.out.println("setting " + setting.getKey() + " = " + setting.getValue());
            }

            Neo4jProductDataPersistenceManager productData = new Neo4jProductDataPersistenceManager();
            productData.setEntityManager(entityManager);
            productData.initialize();
            // Both instances share the product and component names and differ only in id and
            // qualifier, so both should come back from the listing below.
            productData.createProductData(new ProductDataMetadata("usa-2026", "Geo", "Streets", "USA", "2026.1"));
            productData.createProductData(new ProductDataMetadata("can-2026", "Geo", "Streets", "CAN", "2026.1"));
            // Each listed instance is printed by following it to its component and from there to
            // the component's product.
            productData.listInstances("Geo", "Streets").forEach(instance ->
                    System.out.println("product data " + instance.getId() + " in " + instance.getComponent().getName()
                            + " of " + instance.getComponent().getProduct().getName()));

            Neo4jDataflowPersistenceManager dataflows = new Neo4jDataflowPersistenceManager();
            dataflows.setEntityManager(entityManager);
            // The relationship manager is built over the shared entity manager and the graph
            // provider over the same database, so all three work on one store.
            dataflows.setRelationshipManager(new RelationshipManager(entityManager));
            dataflows.setGraphProvider(new GraphProvider(database));
            // The stage descriptor lookup returns null for every stage name.
            dataflows.setStageDescriptorProvider(stageName -> null);
            // The provider returns an empty list for every type and name, so no metadata persister
            // is called when dataflows are saved or exposed.
            dataflows.setMetadataPersisterProvider(new MetadataPersisterProvider() {
                @Override
                public <T> List<MetadataPersister<T>> getMetadataPersisters(Class<T> type, String name) {
                    return List.of();
                }
            });
            // initialize() comes after every setter above has been called.
            dataflows.initialize();
            DataflowVersionDefinition version = new DataflowVersionDefinition();
            version.setName("Geocode Orders");
            version.setType(DataflowType.Job);
            // The stage is named "Geocode" within the dataflow and has the stage type "Geocoder".
            version.getStages().add(new DataflowStageDefinition("Geocode", "Geocoder"));
            dataflows.saveCurrent(version);
            // addVersion returns the id of the version it adds, and that id is what expose takes
            // on the next line.
            String exposed = dataflows.addVersion(dataflows.loadCurrent("Geocode Orders"));
            dataflows.expose(exposed);
            dataflows.list(10, 0, null, "name", true).forEach(flow ->
                    System.out.println("dataflow " + flow.getName() + " (" + flow.getType() + "), exposed version " + flow.getExposedVersionId()));
            // get(0) needs at least one stage; the version saved above has exactly one.
            System.out.println("stages of the exposed version: " + dataflows.loadExposed("Geocode Orders").getStages().get(0).getStageName());
        } finally {
            // Inside finally, the service is shut down even when a step above throws.
            service.shutdown();
        }
    }
}
