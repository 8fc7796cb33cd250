/*
 * Checks that logging configurations are stored by id. Saving an existing id replaces the stored
 * values, and listing returns the configurations sorted by label rather than by id or by save
 * order.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.api.logging.LoggingConfiguration;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

class Neo4jLoggingPersistenceManagerTest extends GraphTestSupport {

    @Test
    void savesListsByLabelAndDeletesConfigurations() {
        Neo4jLoggingPersistenceManager manager = new Neo4jLoggingPersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();
        manager.save(new LoggingConfiguration("log.b", "Beta", "INFO"));
        manager.save(new LoggingConfiguration("log.c", "Alpha", "WARN"));
        manager.save(new LoggingConfiguration("log.a", "Gamma", "INFO"));
        // Same id as the previous save, so only the level changes to DEBUG and there are still
        // three configurations.
        manager.save(new LoggingConfiguration("log.a", "Gamma", "DEBUG"));

        assertEquals("DEBUG", manager.findById("log.a").getLevel());
        // Sorted by label: log.c (Alpha), log.b (Beta), log.a (Gamma), even though log.b was saved
        // first.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), manager.listLoggingConfigurations().stream().map(LoggingConfiguration::getLabel).toList());

        manager.delete("log.c");
        assertNull(manager.findById("log.c"));
        assertEquals(2, manager.listLoggingConfigurations().size());
    }
}
