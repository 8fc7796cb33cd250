/*
 * Checks the product data tree, in which each instance hangs under a component and each component
 * hangs under a product. createProductData builds the missing levels from one metadata value and
 * reuses levels that already exist. deleteProductData removes an instance and then any component
 * or product left without children. The first test checks the lookups and shared nodes; the second
 * deletes the leaves one by one and watches the parents disappear.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.platform.server.common.datamanager.ProductDataMetadata;
import com.pb.spectrum.platform.server.config.api.product.ProductDataInstance;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class Neo4jProductDataPersistenceManagerTest extends GraphTestSupport {

    /**
     * The arguments are read as instance id, product name, component name, an unnamed fourth
     * field, and vintage; ROADS_1 and ROADS_2 share "geo"/"roads", so they land under the same
     * component.
     */
    private static final ProductDataMetadata ROADS_1 = new ProductDataMetadata("i1", "geo", "roads", "q1", "2024");
    private static final ProductDataMetadata ROADS_2 = new ProductDataMetadata("i2", "geo", "roads", "q2", "2025");
    private static final ProductDataMetadata RIVERS = new ProductDataMetadata("i3", "geo", "rivers", "q3", "2025");

    private final Neo4jProductDataPersistenceManager manager = new Neo4jProductDataPersistenceManager();

    /**
     * Wires the manager to the inherited entityManager and calls initialize before any test method
     * uses it.
     */
    Neo4jProductDataPersistenceManagerTest() {
        manager.setEntityManager(entityManager);
        manager.initialize();
    }

    @Test
    void createsAndListsTheProductTree() {
        manager.createProductData(ROADS_1);
        manager.createProductData(ROADS_2);
        manager.createProductData(RIVERS);
        manager.createProductData(new ProductDataMetadata("i4", "ent", "names", "q", "2025"));

        assertEquals(4, manager.listInstances().size());
        ProductDataInstance instance = manager.listInstances("geo", "rivers").iterator().next();
        assertEquals("i3", instance.getId());
        assertEquals("2025", instance.getVintage());
        assertEquals("geo", instance.getComponent().getProduct().getName());
        // Filtering needs both names to match: "geo"/"roads" gives i1 and i2, while "ent"/"roads"
        // gives nothing even though "roads" exists under "geo".
        assertEquals(Set.of("i1", "i2"), manager.listInstances("geo", "roads").stream().map(ProductDataInstance::getId).collect(Collectors.toSet()));
        assertEquals(0, manager.listInstances("ent", "roads").size());
        // Three components (roads, rivers, names) and two products (geo, ent) exist for four
        // instances, so repeated names are shared rather than duplicated.
        assertEquals(3, manager.listComponents().size());
        assertEquals(2, manager.listProducts().size());
        // Two roads instances still give one product edge from the roads component to geo, so the
        // component node is created once.
        assertEquals(1, count("MATCH (:platform_ProductDataComponent {name: 'roads'})-[r:product]->(:platform_ProductDataProduct {name: 'geo'}) RETURN count(r)", Map.of()));
    }

    @Test
    void deletingTheLastInstancesRemovesEmptyParents() {
        manager.createProductData(ROADS_1);
        manager.createProductData(ROADS_2);
        manager.createProductData(RIVERS);

        manager.deleteProductData(ROADS_1);
        // Roads still holds i2, so removing i1 keeps all 2 components.
        assertEquals(2, manager.listComponents().size());

        manager.deleteProductData(ROADS_2);
        // Removing i2 empties roads, which goes, while geo stays because rivers still hangs under
        // it.
        assertEquals(1, manager.listComponents().size());
        assertEquals(1, manager.listProducts().size());

        manager.deleteProductData(RIVERS);
        assertEquals(0, manager.listComponents().size());
        // Removing the last instance clears both levels above it.
        assertEquals(0, manager.listProducts().size());
    }
}
