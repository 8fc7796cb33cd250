/*
 * Implements the generic save, find, count and delete operations of CrudPersistenceManager for one
 * entity class by delegating to an EntityManager. A subclass passes its entity class to the
 * constructor, then setEntityManager must be called and initialize run, which registers that
 * class, before any other method is used. Queries are built as Select, AggregateSelect or Delete
 * statements from the entity manager's StatementBuilder, and protected helpers let subclasses
 * filter on one property through a bound parameter. The three public methods that return
 * collections wrap their lists as unmodifiable.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.impl;

import com.pb.spectrum.api.persistence.AggregateResult;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.query.AggregateSelect;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.persistence.neo4j.CrudPersistenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GraphCrudPersistenceManagerSupport<T, ID> implements CrudPersistenceManager<T, ID> {

    /**
     * Injected through the setter rather than the constructor, so every method below fails with a
     * NullPointerException until it has been set.
     */
    private EntityManager entityManager;
    private final Class<T> entityClass;

    public GraphCrudPersistenceManagerSupport(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * Registers the entity class with the entity manager; run it after setEntityManager and before
     * the first query or save.
     */
    public void initialize() {
        entityManager.registerEntity(this.entityClass);
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public T save(T entity) {
        return entityManager.persist(entity);
    }

    @Override
    public Iterable<T> saveAll(Iterable<T> entities) {
        // Keeps what persist returns for each entity rather than the inputs, so callers see the
        // saved form; a null iterable yields an empty list.
        List<T> savedEntities = new ArrayList<>();
        if (entities != null) {
            entities.forEach(entity -> {
                savedEntities.add(entityManager.persist(entity));
            });
        }
        return Collections.unmodifiableList(savedEntities);
    }

    @Override
    public boolean existsById(ID id) {
        // Does a full load through findById and reports whether anything came back.
        return findById(id) != null;
    }

    @Override
    public T findById(ID id) {
        // The id is cast to Serializable, so an ID type that is not Serializable at runtime throws
        // ClassCastException here.
        return entityManager.find(entityClass, (Serializable) id);
    }

    @Override
    public Iterable<T> findAll() {
        Select select = entityManager.createStatementBuilder().select(this.entityClass);
        return Collections.unmodifiableList(findAllBySelect(select));
    }

    @Override
    public Iterable<T> findAllById(Iterable<ID> ids) {
        List<T> entities = new ArrayList<>();
        if (ids != null) {
            // Ids with no matching entity are skipped, so the result can be shorter than the
            // input; a repeated id adds the same entity twice.
            for (ID id : ids) {
                T entity = entityManager.find(this.entityClass, (Serializable) id);
                if (entity != null) {
                    entities.add(entity);
                }
            }
        }
        return Collections.unmodifiableList(entities);
    }

    @Override
    public long count() {
        return countBySelect(createAggregateSelect());
    }

    @Override
    public void deleteById(ID id) {
        entityManager.remove(this.entityClass, (Serializable) id);
    }

    @Override
    public void deleteAllById(Iterable<? extends ID> ids) {
        if (ids != null) {
            // Goes through deleteById one id at a time, so a subclass override of deleteById also
            // applies here.
            ids.forEach(id -> {
                deleteById(id);
            });
        }
    }

    @Override
    public void deleteAll() {
        // A Delete with no where clause, covering every entity of this class.
        delete(createDelete());
    }

    protected List<T> findAllBySelect(Select select) {
        // try-with-resources closes the query once asList has read the results into a list.
        try (Query<T> query = entityManager.createQuery(select)) {
            return query.execute().asList();
        }
    }

    protected T findBySelect(Select select) {
        try (Query<T> query = entityManager.createQuery(select)) {
            return query.execute().getOne();
        }
    }

    protected long countBySelect(AggregateSelect aggregateSelect) {
        // Adds a count column named "total" to the passed statement, changing the caller's object,
        // and the same alias is read back below.
        aggregateSelect.count("total");
        try (Query<AggregateResult> query = entityManager.createQuery(aggregateSelect)) {
            ResultSet<AggregateResult> results = query.execute();
            AggregateResult aggregateResult = results.asList().get(0);
            // Reads the first row's value through its string form, so any numeric type the store
            // returns parses as a long.
            return Long.parseLong(aggregateResult.get("total").toString());
        }
    }

    protected void delete(Delete delete) {
        entityManager.remove(delete);
    }

    protected void deleteByProperty(String propertyName, Object propertyValue) {
        // The value goes in as a bound parameter behind a bind marker rather than being written
        // into the statement text.
        Delete delete = createDelete().where(StatementBuilder.eq(propertyName, StatementBuilder.bindMarker())).addParameter(propertyValue);
        delete(delete);
    }

    protected T findByProperty(String propertyName, Object propertyValue) {
        Select select = createSelect().where(StatementBuilder.eq(propertyName, StatementBuilder.bindMarker())).addParameter(propertyValue);
        return findBySelect(select);
    }

    protected List<T> findAllByProperty(String propertyName, Object propertyValue) {
        Select select = createSelect().where(StatementBuilder.eq(propertyName, StatementBuilder.bindMarker())).addParameter(propertyValue);
        return findAllBySelect(select);
    }

    protected Select createSelect() {
        return entityManager.createStatementBuilder().select(entityClass);
    }

    protected AggregateSelect createAggregateSelect() {
        return entityManager.createStatementBuilder().selectAggregate(entityClass);
    }

    protected Delete createDelete() {
        return entityManager.createStatementBuilder().delete(entityClass);
    }
}
