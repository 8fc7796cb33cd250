/*
 * Stores and reads logging configurations through the injected EntityManager, keyed by log name.
 * setEntityManager must run before initialize, which registers LoggingConfiguration with the
 * manager. Every later call hands off to that same manager, and the listing returns configurations
 * sorted by their label property.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.logging;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.logging.LoggingConfiguration;
import com.pb.spectrum.platform.server.config.persistence.api.logging.LoggingPersistenceManager;

import java.util.Collection;

public class Neo4jLoggingPersistenceManager implements LoggingPersistenceManager {

    /**
     * Property name passed to orderBy, so listings are sorted by each configuration's label value.
     */
    static public final String LABEL = "label";
    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Uses the injected manager, so calling this before setEntityManager throws
     * NullPointerException.
     */
    public void initialize() {
        entityManager.registerEntity(LoggingConfiguration.class);
    }

    @Override
    public Collection<LoggingConfiguration> listLoggingConfigurations() {
        StatementBuilder statementBuilder = entityManager.createStatementBuilder();

        Select select = statementBuilder.select(LoggingConfiguration.class)
                .orderBy(LABEL);

        Query<LoggingConfiguration> query = entityManager.createQuery(select);

        // The select has no where clause, so every stored configuration is returned as a list.
        return query.execute().asList();

    }

    @Override
    public void save(LoggingConfiguration config) {
        entityManager.persist(config);
    }

    @Override
    public void delete(String logName) {
        // The log name is the identifier here, the same key findById looks up.
        entityManager.remove(LoggingConfiguration.class, logName);
    }

    @Override
    public LoggingConfiguration findById(String logName) {
        return entityManager.find(LoggingConfiguration.class, logName);


    }
}
