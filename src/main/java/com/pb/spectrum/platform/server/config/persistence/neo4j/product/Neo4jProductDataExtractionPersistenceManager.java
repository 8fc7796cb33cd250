/*
 * Stores, lists and removes ProductDataExtractionLocation entities through the injected
 * EntityManager, keyed by product name. initialize registers the entity class with the manager,
 * and the lookups, persist and removal then all pass that class or its instances.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.product;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.config.api.datamanager.ProductDataExtractionLocation;
import com.pb.spectrum.platform.server.config.persistence.api.product.ProductDataExtractionPersistenceManager;

import java.util.List;

public class Neo4jProductDataExtractionPersistenceManager implements ProductDataExtractionPersistenceManager {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void initialize() {
        entityManager.registerEntity(ProductDataExtractionLocation.class);
    }

    public ProductDataExtractionLocation findByName(String productName) {
        return entityManager.find(ProductDataExtractionLocation.class, productName);
    }

    /**
     * Selects every stored location with no filter and returns them as a list.
     */
    public List<ProductDataExtractionLocation> listAll() {
        Select select = entityManager.createStatementBuilder().select(ProductDataExtractionLocation.class);
        Query<ProductDataExtractionLocation> locationQuery = entityManager.createQuery(select);
        return locationQuery.execute().asList();
    }

    public void persist(ProductDataExtractionLocation location) {
        // This check runs only when the JVM enables assertions; otherwise a null location goes
        // straight to the entity manager.
        assert location != null : "productName cannot be null";

        entityManager.persist(location);
    }

    /**
     * Removes the location whose key is the given product name.
     */
    public void delete(String productName) {
        entityManager.remove(ProductDataExtractionLocation.class, productName);
    }
}
