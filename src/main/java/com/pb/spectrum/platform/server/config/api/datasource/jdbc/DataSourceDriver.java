/*
 * A JDBC driver definition. The id, the name, the driver class name, the connection string
 * template, the read-only flag and the parameters are fixed at construction. The driver URLs, the
 * stored procedure class name and the auto-deploy fields can be changed through setters
 * afterwards. Both lists are kept non-null by replacing a null argument with a new empty list, so
 * callers can iterate them without checks.
 */
package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

import java.util.ArrayList;
import java.util.List;

/**
 * A JDBC driver definition. The parameter and URL lists are never null.
 */
public class DataSourceDriver {

    private final String id;

    private final String name;

    private final String jdbcDriverClassName;

    private final String connectionStringTemplate;

    private final boolean readOnly;

    private final List<DataSourceDriverParameter> parameters;

    /**
     * The URL list starts as an empty list, so it is never null even if setDriverURLs is never
     * called.
     */
    private List<DataSourceDriverURL> driverURLs = new ArrayList<>();

    /**
     * The stored procedure class name and the auto-deployed name stay null, and autoDeployed stays
     * false, until their setters are called.
     */
    private String storedProcedureClassName;

    private boolean autoDeployed;

    private String autoDeployedName;

    public DataSourceDriver(String id, String name, String jdbcDriverClassName, String connectionStringTemplate,
            boolean readOnly, List<DataSourceDriverParameter> parameters) {
        this.id = id;
        this.name = name;
        this.jdbcDriverClassName = jdbcDriverClassName;
        this.connectionStringTemplate = connectionStringTemplate;
        this.readOnly = readOnly;
        // A null parameters argument becomes a new empty list; a non-null list is kept by
        // reference, so later changes to it show through getParameters.
        this.parameters = (parameters == null ? new ArrayList<>() : parameters);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    public String getConnectionStringTemplate() {
        return connectionStringTemplate;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public List<DataSourceDriverParameter> getParameters() {
        return parameters;
    }

    public List<DataSourceDriverURL> getDriverURLs() {
        return driverURLs;
    }

    public void setDriverURLs(List<DataSourceDriverURL> driverURLs) {
        // As in the constructor, null is replaced with a new empty list so that getDriverURLs
        // never returns null; a non-null list is kept by reference.
        this.driverURLs = (driverURLs == null ? new ArrayList<>() : driverURLs);
    }

    public String getStoredProcedureClassName() {
        return storedProcedureClassName;
    }

    public void setStoredProcedureClassName(String storedProcedureClassName) {
        this.storedProcedureClassName = storedProcedureClassName;
    }

    public boolean isAutoDeployed() {
        return autoDeployed;
    }

    public void setAutoDeployed(boolean autoDeployed) {
        this.autoDeployed = autoDeployed;
    }

    public String getAutoDeployedName() {
        return autoDeployedName;
    }

    public void setAutoDeployedName(String autoDeployedName) {
        this.autoDeployedName = autoDeployedName;
    }
}
