/*
 * Stores and finds PersistentDataSourceDriver entities by String id through the generic graph CRUD
 * support, adding exact-match lookups on the name and autoDeployedName properties, each returning
 * one driver.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.jdbc;

import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

public class PersistentDataSourceDriverPersistenceManager extends GraphCrudPersistenceManagerSupport<PersistentDataSourceDriver, String> {

    public PersistentDataSourceDriverPersistenceManager() {
        super(PersistentDataSourceDriver.class);
    }

    public PersistentDataSourceDriver findByName(String name) {
        return findByProperty("name", name);
    }

    public PersistentDataSourceDriver findByAutoDeployedName(String autoDeployedName) {
        return findByProperty("autoDeployedName", autoDeployedName);
    }
}
