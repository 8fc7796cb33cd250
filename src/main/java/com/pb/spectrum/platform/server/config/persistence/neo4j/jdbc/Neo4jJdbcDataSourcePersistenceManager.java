/*
 * Adapts the JDBC data-source driver API to graph storage by converting between the API's
 * DataSourceDriver objects and the stored PersistentDataSourceDriver entities. Each operation
 * delegates to a PersistentDataSourceDriverPersistenceManager, set through the setter before use,
 * and converts its input or result in the private convert overloads. Reads convert stored entities
 * to API objects; persist converts the other way before saving, and remove passes the id straight
 * through.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.jdbc;

import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriverParameter;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriverURL;
import com.pb.spectrum.platform.server.config.persistence.api.jdbc.JdbcDataSourcePersistenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Neo4jJdbcDataSourcePersistenceManager implements JdbcDataSourcePersistenceManager {

    /**
     * Must be set before any operation is called; every method dereferences it.
     */
    private PersistentDataSourceDriverPersistenceManager persistenceManager;

    public Neo4jJdbcDataSourcePersistenceManager() {
    }

    public void setPersistenceManager(PersistentDataSourceDriverPersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
    }

    @Override
    public List<DataSourceDriver> listDrivers() {
        return convert(persistenceManager.findAll());
    }

    @Override
    public DataSourceDriver findByName(String name) {
        // A missing driver comes back from the lookup as null, and convert passes that null
        // through.
        return convert(persistenceManager.findByName(name));
    }

    @Override
    public DataSourceDriver findByAutoDeployedName(String autoDeployedName) {
        return convert(persistenceManager.findByAutoDeployedName(autoDeployedName));
    }

    @Override
    public void persist(DataSourceDriver dataSourceDriver) {
        // The API object's id is copied into the stored entity, so the id it carries is handed to
        // save.
        this.persistenceManager.save(convert(dataSourceDriver));
    }

    @Override
    public void remove(String id) {
        this.persistenceManager.deleteById(id);
    }

    /**
     * Builds a new mutable list, so callers may change it even though findAll hands back an
     * unmodifiable one; a null iterable gives an empty list.
     */
    private List<DataSourceDriver> convert(Iterable<PersistentDataSourceDriver> drivers) {
        List<DataSourceDriver> converted = new ArrayList<>();
        if (drivers != null) {
            drivers.forEach(d -> {
                converted.add(convert(d));
            });
        }
        return converted;
    }

    private DataSourceDriver convert(PersistentDataSourceDriver persistentDriver) {
        if (persistentDriver == null) {
            return null;
        }
        // Parameters and URLs are rebuilt as new API objects with the same name, token and URL
        // strings, so later changes on either side do not touch the other's lists.
        List<DataSourceDriverParameter> parameters = persistentDriver.getParameters().stream()
            .map(parameter -> {
                return new DataSourceDriverParameter(parameter.getName(), parameter.getToken());
            }).collect(Collectors.toList());
        List<DataSourceDriverURL> urls = persistentDriver.getDriverURLs().stream()
            .map(url -> {
                return new DataSourceDriverURL(url.getURL());
            }).collect(Collectors.toList());

        // The API constructor takes no auto-deployment values, so the auto-deployed flag and name
        // are copied through setters below.
        DataSourceDriver driver = new DataSourceDriver(persistentDriver.getId(), persistentDriver.getName(), persistentDriver.getJdbcDriverClassName(), persistentDriver.getConnectionStringTemplate(), persistentDriver.isReadOnly(), parameters);
        driver.setDriverURLs(urls);
        driver.setStoredProcedureClassName(persistentDriver.getStoredProcedureClassName());
        driver.setAutoDeployed(persistentDriver.isAutoDeployed());
        driver.setAutoDeployedName(persistentDriver.getAutoDeployedName());
        return driver;
    }

    private PersistentDataSourceDriver convert(DataSourceDriver driver) {
        if (driver == null) {
            return null;
        }
        List<PersistentDataSourceDriverParameter> parameters = driver.getParameters().stream()
            .map(parameter -> {
                return new PersistentDataSourceDriverParameter(parameter.getName(), parameter.getToken());
            }).collect(Collectors.toList());
        List<PersistentDataSourceDriverURL> urls = driver.getDriverURLs().stream()
            .map(url -> {
                return new PersistentDataSourceDriverURL(url.getURL());
            }).collect(Collectors.toList());

        // Here autoDeployedName and autoDeployed go in through the constructor, whose argument
        // order differs from the API constructor's, with the name third and the flag seventh.
        PersistentDataSourceDriver persistentDriver = new PersistentDataSourceDriver(driver.getId(), driver.getName(), driver.getAutoDeployedName(), driver.getJdbcDriverClassName(), driver.getConnectionStringTemplate(), driver.isReadOnly(), driver.isAutoDeployed(), parameters);
        persistentDriver.setDriverURLs(urls);
        persistentDriver.setStoredProcedureClassName(driver.getStoredProcedureClassName());
        return persistentDriver;
    }
}
