/*
 * Checks that root directories are found by name, and that the lookup fails once the name stops
 * being unique. The constructor arguments are read as id, name and path.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.platform.server.config.api.system.LocalSystemConfigurationException;
import com.pb.spectrum.platform.server.config.api.system.RootDirectory;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import org.junit.jupiter.api.Test;

class Neo4jLocalSystemPersistenceManagerTest extends GraphTestSupport {

    @Test
    void findsRootDirectoriesByUniqueName() throws Exception {
        Neo4jLocalSystemPersistenceManager manager = new Neo4jLocalSystemPersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();
        manager.save(new RootDirectory("r1", "data", "/data"));
        manager.save(new RootDirectory("r2", "logs", "/var/log"));

        assertEquals("/data", manager.findByName("data").getPath());
        // An unknown name gives null rather than an exception.
        assertNull(manager.findByName("temp"));

        // Save succeeds with a second "data" entry under a new id, so uniqueness is not enforced
        // on save; only findByName("data") then throws LocalSystemConfigurationException.
        manager.save(new RootDirectory("r3", "data", "/data2"));
        assertThrows(LocalSystemConfigurationException.class, () -> manager.findByName("data"));
        // Other names still resolve normally after the duplicate appears.
        assertEquals("r2", manager.findByName("logs").getId());
    }
}
