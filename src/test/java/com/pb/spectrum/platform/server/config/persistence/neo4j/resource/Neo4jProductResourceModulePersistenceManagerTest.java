/*
 * Checks that product resource modules are found by the pair of product name and module name, and
 * that a missing pair gives null.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceModule;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import org.junit.jupiter.api.Test;

class Neo4jProductResourceModulePersistenceManagerTest extends GraphTestSupport {

    @Test
    void findsModulesByProductAndName() {
        Neo4jProductResourceModulePersistenceManager manager = new Neo4jProductResourceModulePersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();
        manager.save(new ProductResourceModule("geo", "roads"));
        // The module name "roads" is reused under another product; the lookup below must still
        // return the "geo" one, so both names take part in the match.
        manager.save(new ProductResourceModule("ent", "roads"));

        assertEquals("geo", manager.findByProductAndName("geo", "roads").getProductName());
        // An existing product with an unknown module gives null, not an exception.
        assertNull(manager.findByProductAndName("geo", "rivers"));
    }
}
