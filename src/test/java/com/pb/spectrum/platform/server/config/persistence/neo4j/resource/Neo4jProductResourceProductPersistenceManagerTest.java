/*
 * Runs the repository-style CRUD methods on resource products, whose name acts as the id. The test
 * covers single and bulk save, count, existence and id lookups, and single, bulk and full delete.
 * Saving an existing name replaces the record instead of adding one.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.platform.server.common.IterableUtil;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceProduct;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jProductResourceProductPersistenceManagerTest extends GraphTestSupport {

    @Test
    void runsTheGenericCrudOperations() {
        Neo4jProductResourceProductPersistenceManager manager = new Neo4jProductResourceProductPersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();

        assertEquals("a", manager.save(new ProductResourceProduct("a")).getName());
        assertEquals(3, IterableUtil.asList(manager.saveAll(List.of(new ProductResourceProduct("b"),
                new ProductResourceProduct("c"), new ProductResourceProduct("d")))).size());
        // A null collection is accepted and gives an empty result rather than an exception.
        assertEquals(0, IterableUtil.asList(manager.saveAll(null)).size());
        // Saving "a" again keeps the count at 4 and leaves exactly one "a" node, so repeat saves
        // are upserts keyed by name.
        manager.save(new ProductResourceProduct("a"));

        assertEquals(4, manager.count());
        assertEquals(1, count("MATCH (n:platform_ProductResourceProduct {name: 'a'}) RETURN count(n)", Map.of()));
        assertTrue(manager.existsById("b"));
        assertFalse(manager.existsById("x"));
        assertEquals("c", manager.findById("c").getName());
        assertNull(manager.findById("x"));
        assertEquals(4, IterableUtil.asList(manager.findAll()).size());
        // Missing ids such as "x" are skipped, and the result keeps the order of the requested ids
        // ("d" before "a"), not insertion order.
        assertEquals(List.of("d", "a"), IterableUtil.asList(manager.findAllById(List.of("d", "x", "a")))
                .stream().map(ProductResourceProduct::getName).toList());

        manager.deleteById("a");
        // An unknown id in the list is ignored, so "b" is still deleted and no exception is
        // thrown.
        manager.deleteAllById(List.of("b", "x"));
        assertEquals(List.of("c", "d"), IterableUtil.asList(manager.findAll()).stream().map(ProductResourceProduct::getName).sorted().toList());

        // deleteAll empties the store regardless of what is left.
        manager.deleteAll();
        assertEquals(0, manager.count());
    }
}
