/*
 * Persists separator entities through the entity manager: initialize registers the Separator
 * class, after which saves, deletes, lookups by key and a query by key type go straight to that
 * manager.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataserver;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.persistence.api.dataserver.DataServerPersistenceManager;
import com.pb.spectrum.productsdk.api.separator.Separator;
import com.pb.spectrum.productsdk.api.separator.SeparatorKey;

import java.util.List;

/**
 * {@link DataServerPersistenceManager} Neo4j implementation
 */
public class Neo4jDataServerPersistenceManager implements DataServerPersistenceManager {
    /**
     * Property path of the separator key's type, used as the filter field in listSeparators.
     */
    public static final String KEY_TYPE = "key.type";
    private EntityManager entityManager;
    
    public void setEntityManager(EntityManager entityManager){
        this.entityManager = entityManager;
    }
    
    public void initialize(){
        entityManager.registerEntity(Separator.class);
    }
    
    public void delete(SeparatorKey key){
        // The assertion only fires when the JVM runs with assertions enabled; otherwise a null key
        // goes straight to remove.
        assert key != null : "key cannot be null";
        entityManager.remove(Separator.class, key);
    }
    
    @Override
    public void save(Separator separator){
        entityManager.persist(separator);
    }
    
    public List<Separator> listSeparators(int type) {
        StatementBuilder statementBuilder = entityManager.createStatementBuilder();
        // The single bind marker is filled by the one parameter added next, so the query returns
        // separators whose key type equals the given int.
        Select select = statementBuilder.select(Separator.class).where(StatementBuilder.eq(KEY_TYPE, StatementBuilder.bindMarker()));
        select.addParameter(type);

        // try-with-resources closes the query once the list has been built.
        try (Query<Separator> query = entityManager.createQuery(select)) {
            return query.execute().asList();
        }
    }

    public Separator findById(SeparatorKey key) {
        return entityManager.find(Separator.class, key);
    }

}
