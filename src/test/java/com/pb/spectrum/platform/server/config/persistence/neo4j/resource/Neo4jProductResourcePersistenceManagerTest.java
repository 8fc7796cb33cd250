/*
 * Checks the combined resource manager, where one overloaded persist stores products, modules and
 * instances. Matching find methods look each kind up by its key: product name; product and module;
 * product, module and instance name. The test also lists modules and instances and removes one
 * instance by its full address.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceInstance;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceModule;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceProduct;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import org.junit.jupiter.api.Test;

class Neo4jProductResourcePersistenceManagerTest extends GraphTestSupport {

    @Test
    void persistsFindsListsAndRemovesResources() {
        Neo4jProductResourcePersistenceManager manager = new Neo4jProductResourcePersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();

        // The product, then its modules, then the instances are stored top-down, so each
        // instance's product and module already exist.
        manager.persist(new ProductResourceProduct("geo"));
        manager.persist(new ProductResourceModule("geo", "roads"));
        manager.persist(new ProductResourceModule("geo", "rivers"));
        manager.persist(new ProductResourceInstance("geo", "roads", "db1"));
        manager.persist(new ProductResourceInstance("geo", "rivers", "db1"));

        assertEquals("geo", manager.findProduct("geo").getName());
        assertEquals("rivers", manager.findModule("geo", "rivers").getModuleName());
        assertEquals("roads", manager.findInstance("geo", "roads", "db1").getModuleName());
        // Both instances are named "db1", so the module name decides the match, and a module that
        // was never stored gives null.
        assertNull(manager.findInstance("geo", "lakes", "db1"));
        assertEquals(2, manager.listAllModules().size());
        assertEquals(2, manager.listAllInstances().size());

        manager.remove("geo", "roads", "db1");
        assertNull(manager.findInstance("geo", "roads", "db1"));
        // After the remove, the single remaining instance is the "rivers" one, which shows remove
        // took only the "roads" entry.
        assertEquals("rivers", manager.listAllInstances().iterator().next().getModuleName());
    }
}
