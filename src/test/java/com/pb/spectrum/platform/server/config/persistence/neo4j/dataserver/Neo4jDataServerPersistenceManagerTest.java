/*
 * Checks that separators are keyed by a number plus a name. The test stores three separators, two
 * under number 1, then lists them by number, deletes one and looks up the rest by their full key.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.productsdk.api.separator.Separator;
import com.pb.spectrum.productsdk.api.separator.SeparatorKey;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import org.junit.jupiter.api.Test;

class Neo4jDataServerPersistenceManagerTest extends GraphTestSupport {

    @Test
    void savesFindsListsByTypeAndDeletesSeparators() {
        Neo4jDataServerPersistenceManager manager = new Neo4jDataServerPersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();
        manager.save(new Separator(new SeparatorKey(1, "comma"), ","));
        manager.save(new Separator(new SeparatorKey(1, "tab"), "\t"));
        manager.save(new Separator(new SeparatorKey(2, "comma"), ";"));

        assertEquals(2, manager.listSeparators(1).size());
        assertEquals(0, manager.listSeparators(3).size());

        // Deleting (1, "comma") must leave (2, "comma") alone, so delete and findById match both
        // parts of the key, not just the name.
        manager.delete(new SeparatorKey(1, "comma"));
        assertNull(manager.findById(new SeparatorKey(1, "comma")));
        assertEquals("tab", manager.listSeparators(1).get(0).getKey().getName());
        assertEquals(";", manager.findById(new SeparatorKey(2, "comma")).getValue());
    }
}
