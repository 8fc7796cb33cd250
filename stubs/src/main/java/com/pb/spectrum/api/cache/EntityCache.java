/*
 * Stand-in for the platform's entity cache (see README): entries live in the entity manager, and
 * each key has its own lock, held from lockAndGet until unlock.
 */
package com.pb.spectrum.api.cache;

import com.pb.spectrum.api.persistence.EntityManager;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class EntityCache<K extends Serializable, V> {

    private final EntityManager entityManager;
    private final Class<V> type;
    private final Map<K, ReentrantLock> locks = new ConcurrentHashMap<>();

    public EntityCache(EntityManager entityManager, Class<V> type) {
        this.entityManager = entityManager;
        this.type = type;
    }

    public V lockAndGet(K key) {
        locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
        return entityManager.find(type, key);
    }

    /** Stores the entry under its entity id. */
    public void put(V value) {
        entityManager.persist(value);
    }

    public void unlock(K key) {
        ReentrantLock lock = locks.get(key);
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
