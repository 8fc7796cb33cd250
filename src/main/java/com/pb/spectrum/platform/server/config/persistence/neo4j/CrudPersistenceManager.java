/*
 * Generic contract for storing, checking, finding, counting and deleting entities of type T keyed
 * by ID, either one at a time or in batches.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j;

public interface CrudPersistenceManager<T, ID>
{

    T save(T entity);

    Iterable<T> saveAll(Iterable<T> entities);

    boolean existsById(ID id);

    T findById(ID id);

    Iterable<T> findAll();

    Iterable<T> findAllById(Iterable<ID> ids);

    long count();

    void deleteById(ID id);

    void deleteAllById(Iterable<? extends ID> ids);

    void deleteAll();

}
