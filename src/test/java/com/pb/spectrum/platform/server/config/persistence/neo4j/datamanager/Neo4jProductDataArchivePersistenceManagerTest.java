/*
 * Checks that the archive-location manager stores its data through a separate location store that
 * shares the test entity manager. Saving a key again replaces its path. Lookups return the path in
 * absolute form, and unknown keys give null. Deleting returns the path as it was saved, and only
 * on the first delete.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.datamanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jProductDataArchivePersistenceManagerTest extends GraphTestSupport {

    @Test
    void savesListsAndDeletesArchiveLocations() {
        ProductDataArchiveLocationPersistenceManager persistenceManager = new ProductDataArchiveLocationPersistenceManager();
        persistenceManager.setEntityManager(entityManager);
        persistenceManager.initialize();
        Neo4jProductDataArchivePersistenceManager manager = new Neo4jProductDataArchivePersistenceManager();
        manager.setPersistenceManager(persistenceManager);

        manager.save("us", "archive/us");
        manager.save("ca", "/data/ca");
        manager.save("ca", "/data/ca2");

        // File resolves the relative path against the working directory, so getPath and
        // listArchiveLocations both expect the absolute form of "archive/us".
        String absolute = new File("archive/us").getAbsolutePath();
        assertEquals(absolute, manager.getPath("us"));
        assertEquals(Map.of("us", absolute, "ca", new File("/data/ca2").getAbsolutePath()), manager.listArchiveLocations());
        assertNull(manager.getPath("uk"));

        // Unlike getPath, delete hands back the raw saved value "archive/us"; a second delete of
        // the same key returns null.
        assertEquals("archive/us", manager.delete("us"));
        assertNull(manager.delete("us"));
        assertEquals(1, manager.listArchiveLocations().size());
    }
}
