/*
 * Stores expiration settings per product resource in the entity manager, which needs the entity
 * class registered by initialize before use. Single records are read, written and removed by their
 * identifier object, while the string-based lookup and the product-and-module listing build select
 * statements whose bind markers are filled by position. Each query is opened in
 * try-with-resources, so it is closed once its rows have been read.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.expiration;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;
import com.pb.spectrum.platform.server.config.persistence.api.expiration.ExpirationPersistenceManager;

import java.util.ArrayList;
import java.util.Collection;

import static com.pb.spectrum.api.persistence.query.StatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.StatementBuilder.bindMarker;
import static com.pb.spectrum.api.persistence.query.StatementBuilder.eq;

/**
 * {@link ExpirationPersistenceManager} Neo4j implementation
 */
public class Neo4jExpirationPersistenceManager implements ExpirationPersistenceManager {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void initialize() {
        entityManager.registerEntity(ExpirationConfiguration.class);
    }

    @Override
    public ExpirationConfiguration get(ProductResourceIdentifier id) {
        return entityManager.find(ExpirationConfiguration.class, id);
    }

    /**
     * Identical to update: both hand the configuration to persist with no check here on whether it
     * already exists.
     */
    @Override
    public void create(ExpirationConfiguration configuration) {
        entityManager.persist(configuration);
    }

    @Override
    public void update(ExpirationConfiguration configuration) {
        entityManager.persist(configuration);
    }

    @Override
    public Collection<ExpirationConfiguration> listAll() {
        // Selects with no where clause, so every stored configuration is returned.
        Select select = entityManager.createStatementBuilder().select(ExpirationConfiguration.class);
        try (Query<ExpirationConfiguration> query = entityManager.createQuery(select)) {
            // Rows are copied into a new ArrayList while the query is still open, because the
            // query is closed as soon as the try block ends.
            Collection<ExpirationConfiguration> expirationConfigurations = new ArrayList<>();
            for (ExpirationConfiguration expirationConfiguration : query.execute()) {
                expirationConfigurations.add(expirationConfiguration);
            }
            return expirationConfigurations;
        }
    }

    @Override
    public void delete(ProductResourceIdentifier id) {
        entityManager.remove(ExpirationConfiguration.class, id);
    }

    @Override
    public ExpirationConfiguration get(String product, String module, String resource) {
        StatementBuilder stmtBuilder = entityManager.createStatementBuilder();

        Select select = stmtBuilder.select(ExpirationConfiguration.class)
                        .where(and(eq("id.module", bindMarker()),
                                   eq("id.name", bindMarker()),
                                   eq("id.product", bindMarker())));
        // Parameters must follow the marker order in the where clause: module, then resource for
        // id.name, then product; swapping them would compare values against the wrong fields.
        select.addParameter(module);
        select.addParameter(resource);
        select.addParameter(product);
        try (Query<ExpirationConfiguration> query = entityManager.createQuery(select)) {
            // Returns the first matching row only; with no match the loop body never runs and null
            // is returned.
            for (ExpirationConfiguration expirationConfiguration : query.execute()) {
                return expirationConfiguration;
            }
            return null;
        }
    }

    @Override
    public Collection<ExpirationConfiguration> listByProductAndModule(String product, String module) {
        Select select = entityManager.createStatementBuilder().select(ExpirationConfiguration.class)
                        .where(and(eq("id.product", bindMarker()), eq("id.module", bindMarker())));

        // Product first, module second, matching the order of the two eq conditions above.
        select.addParameter(product);
        select.addParameter(module);
        try (Query<ExpirationConfiguration> query = entityManager.createQuery(select)) {
            return query.execute().asList();
        }
    }
}
