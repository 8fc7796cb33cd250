/*
 * Checks the store of product resource instances, where each one is addressed by product name,
 * module name and instance name. The same instance name may appear under several product and
 * module pairs as separate records. Lookups, filtered listing and removal all need the full
 * address.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.common.IterableUtil;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceInstance;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

class Neo4jProductResourceInstancePersistenceManagerTest extends GraphTestSupport {

    @Test
    void findsByProductAndModuleAndRemoves() {
        Neo4jProductResourceInstancePersistenceManager manager = new Neo4jProductResourceInstancePersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();
        manager.save(new ProductResourceInstance("geo", "roads", "db1"));
        manager.save(new ProductResourceInstance("geo", "roads", "db2"));
        manager.save(new ProductResourceInstance("geo", "rivers", "db1"));
        manager.save(new ProductResourceInstance("ent", "roads", "db1"));

        // The third argument of the lookup is matched against the instance name, as getName shows.
        assertEquals("db2", manager.findByProductAndModuleAndId("geo", "roads", "db2").getName());
        List<ProductResourceInstance> roads = IterableUtil.asList(manager.findAllByProductAndModule("geo", "roads"));
        assertEquals(2, roads.size());
        // A null module matches nothing and returns an empty result rather than throwing.
        assertEquals(0, IterableUtil.asList(manager.findAllByProductAndModule("geo", null)).size());

        // Only the "geo"/"roads" copy of "db1" is removed; the "db1" entries under "rivers" and
        // under "ent" stay, so the count drops from 4 to 3.
        manager.remove("geo", "roads", "db1");
        assertNull(manager.findByProductAndModuleAndId("geo", "roads", "db1"));
        assertEquals(3, manager.count());
    }
}
