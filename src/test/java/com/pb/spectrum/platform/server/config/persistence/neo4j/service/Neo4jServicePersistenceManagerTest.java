/*
 * Checks that service configurations are stored under their id, so saving an existing id replaces
 * the record. The test also covers find, count and delete by id.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.api.service.ServiceConfiguration;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import org.junit.jupiter.api.Test;

class Neo4jServicePersistenceManagerTest extends GraphTestSupport {

    @Test
    void savesFindsUpdatesAndDeletesServiceConfigurations() {
        Neo4jServicePersistenceManager manager = new Neo4jServicePersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();

        manager.save(new ServiceConfiguration("s1", "Geocode"));
        // Same id "s1" with a new name overwrites the first save, so findById returns "GeocodeUS"
        // and the count is 2, not 3.
        manager.save(new ServiceConfiguration("s1", "GeocodeUS"));
        manager.save(new ServiceConfiguration("s2", "Route"));

        assertEquals("GeocodeUS", manager.findById("s1").getName());
        assertEquals(2, manager.count());

        // Only "s1" goes; "s2" remains, so the count is 1.
        manager.deleteById("s1");
        assertNull(manager.findById("s1"));
        assertEquals(1, manager.count());
    }
}
