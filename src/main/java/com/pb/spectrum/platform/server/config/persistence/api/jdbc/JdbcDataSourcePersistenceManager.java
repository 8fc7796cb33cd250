/*
 * Drivers are found by name or by auto-deployed name, listed as a whole, persisted as objects, and
 * removed by id rather than by name.
 */
package com.pb.spectrum.platform.server.config.persistence.api.jdbc;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;

import java.util.List;

/**
 * Stores JDBC driver definitions.
 */
public interface JdbcDataSourcePersistenceManager {

    List<DataSourceDriver> listDrivers();

    DataSourceDriver findByName(String name);

    DataSourceDriver findByAutoDeployedName(String autoDeployedName);

    void persist(DataSourceDriver dataSourceDriver);

    void remove(String id);
}
