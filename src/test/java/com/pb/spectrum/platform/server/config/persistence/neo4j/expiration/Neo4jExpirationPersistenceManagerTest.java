/*
 * Checks that expiration configurations are keyed by product, module and name. The test creates
 * four configurations and updates one through get and update. It then reads them back by
 * identifier object or by three strings, lists them all or by product and module, and deletes one.
 * One key swaps product and module, which shows that the two fields are not interchangeable.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.expiration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jExpirationPersistenceManagerTest extends GraphTestSupport {

    @Test
    void createsUpdatesFindsListsAndDeletesConfigurations() {
        Neo4jExpirationPersistenceManager manager = new Neo4jExpirationPersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();
        ProductResourceIdentifier roads = new ProductResourceIdentifier("geo", "m1", "roads");
        manager.create(new ExpirationConfiguration(roads, 10));
        manager.create(new ExpirationConfiguration(new ProductResourceIdentifier("geo", "m1", "rivers"), 20));
        manager.create(new ExpirationConfiguration(new ProductResourceIdentifier("geo", "m2", "roads"), 30));
        // Product "m1" with module "geo" is a different key from product "geo" with module "m1",
        // so it stays a separate configuration with its own 40 days.
        manager.create(new ExpirationConfiguration(new ProductResourceIdentifier("m1", "geo", "roads"), 40));

        ExpirationConfiguration configuration = manager.get(roads);
        configuration.setExpirationDays(15);
        manager.update(configuration);

        assertEquals(15, manager.get(new ProductResourceIdentifier("geo", "m1", "roads")).getExpirationDays());
        // The update must change the existing node rather than add a second one; the graph keeps
        // the identifier as flattened `id.product`, `id.module` and `id.name` properties, and the
        // query matches on those.
        assertEquals(1, count("MATCH (n:platform_ExpirationConfiguration {`id.product`: 'geo', `id.module`: 'm1', `id.name`: 'roads'}) RETURN count(n)", Map.of()));
        assertEquals(30, manager.get("geo", "m2", "roads").getExpirationDays());
        assertEquals(40, manager.get("m1", "geo", "roads").getExpirationDays());
        // No stored configuration combines module m2 with name rivers, even though each part
        // appears in some other key.
        assertNull(manager.get("geo", "m2", "rivers"));
        assertEquals(4, manager.listAll().size());
        assertEquals(2, manager.listByProductAndModule("geo", "m1").size());

        manager.delete(roads);
        assertNull(manager.get(roads));
        assertEquals("rivers", manager.listByProductAndModule("geo", "m1").iterator().next().getId().getName());
    }
}
