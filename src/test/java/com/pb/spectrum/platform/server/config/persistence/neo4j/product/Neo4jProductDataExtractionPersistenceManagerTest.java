/*
 * Checks the extraction location store, which keeps one location per product name: a later persist
 * for the same name replaces the earlier path. Lookup, listing and delete all work by product
 * name.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.api.datamanager.ProductDataExtractionLocation;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import org.junit.jupiter.api.Test;

class Neo4jProductDataExtractionPersistenceManagerTest extends GraphTestSupport {

    @Test
    void persistsFindsListsAndDeletesLocations() {
        Neo4jProductDataExtractionPersistenceManager manager = new Neo4jProductDataExtractionPersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();

        manager.persist(new ProductDataExtractionLocation("geo", "/x/geo"));
        // This second "geo" entry replaces "/x/geo", which is why findByName returns "/y/geo" and
        // listAll has 2 entries rather than 3.
        manager.persist(new ProductDataExtractionLocation("geo", "/y/geo"));
        manager.persist(new ProductDataExtractionLocation("ent", "/x/ent"));

        assertEquals("/y/geo", manager.findByName("geo").getLocation());
        assertEquals(2, manager.listAll().size());

        // Deleting by product name removes only "geo", so findByName now returns null and the
        // single remaining entry is "ent".
        manager.delete("geo");
        assertNull(manager.findByName("geo"));
        assertEquals("ent", manager.listAll().get(0).getProductName());
    }
}
