/*
 * Graph-stored form of a JDBC data-source driver: a node labelled DataSourceDriver, indexed on its
 * name, holding the driver class name, connection string template, flags and stored procedure
 * class name. Its parameters and driver URLs are stored as embedded relationships to their own
 * entities. The constructors and the two list setters never store null for those lists, swapping
 * in an empty list instead, so code reading them can stream or iterate without a null check. The
 * urls method turns the stored URL strings into java.net.URL objects.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.jdbc;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.api.persistence.Relationship;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NodeEntity(name = "DataSourceDriver")
@Indexes(@Index(fields = "name"))
public class PersistentDataSourceDriver implements Serializable {

    /**
     * Generated by the persistence layer when not supplied; the converter passes through whatever
     * id the API object holds.
     */
    @Id(autoGenerate = true)
    private String id;

    @Property(name = "name")
    private String name;

    @Property(name = "autoDeployedName")
    private String autoDeployedName;

    @Property(name = "jdbcDriverClassName")
    private String jdbcDriverClassName;

    @Property(name = "connectionStringTemplate")
    private String connectionStringTemplate;

    @Property(name = "readOnly")
    private boolean readOnly;

    @Property(name = "autoDeployed")
    private boolean autoDeployed;

    /**
     * Marked EMBEDDED, so the parameters are kept as part of this driver rather than as separately
     * managed entities.
     */
    @Relationship(lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<PersistentDataSourceDriverParameter> parameters = new ArrayList<>();

    @Relationship(lifecycle = Relationship.Lifecycle.EMBEDDED)
    private List<PersistentDataSourceDriverURL> driverURLs = new ArrayList<>();

    @Property(name = "storedProcedureClassName")
    private String storedProcedureClassName;

    public PersistentDataSourceDriver() {
    }

    /**
     * Constructs a new PersistentDataSourceDriver with the passed values.
     *
     * @param id the id
     * @param name the name
     * @param autoDeployedName auto deployed name
     * @param jdbcDriverClassName the name of the jdbc driver class
     * @param connectionStringTemplate the connection string template
     * @param readOnly the read-only flag
     * @param autoDeployed if the driver is auto-deployed
     * @param parameters parameters, or null for none
     */
    public PersistentDataSourceDriver(String id, String name, String autoDeployedName, String jdbcDriverClassName,
            String connectionStringTemplate, boolean readOnly, boolean autoDeployed, List<PersistentDataSourceDriverParameter> parameters) {
        this.id = id;
        this.name = name;
        this.autoDeployedName = autoDeployedName;
        this.jdbcDriverClassName = jdbcDriverClassName;
        this.connectionStringTemplate = connectionStringTemplate;
        this.readOnly = readOnly;
        this.autoDeployed = autoDeployed;
        // A null list is replaced by the shared Collections.EMPTY_LIST, which cannot be added to;
        // pass a mutable list if entries are to be appended later.
        this.parameters = (parameters == null ? Collections.EMPTY_LIST : parameters);
    }

    /**
     * Same as the eight-argument constructor, but also sets the driver URLs, with null again
     * mapped to an empty list.
     */
    public PersistentDataSourceDriver(String id, String name, String autoDeployedName, String jdbcDriverClassName,
            String connectionStringTemplate, boolean readOnly, boolean autoDeployed, List<PersistentDataSourceDriverParameter> parameters, List<PersistentDataSourceDriverURL> urls) {
        this(id, name, autoDeployedName, jdbcDriverClassName, connectionStringTemplate, readOnly, autoDeployed, parameters);
        this.driverURLs = (urls == null ? Collections.EMPTY_LIST : urls);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    public void setJdbcDriverClassName(String jdbcDriverClassName) {
        this.jdbcDriverClassName = jdbcDriverClassName;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getConnectionStringTemplate() {
        return connectionStringTemplate;
    }

    public void setConnectionStringTemplate(String connectionStringTemplate) {
        this.connectionStringTemplate = connectionStringTemplate;
    }

    public List<PersistentDataSourceDriverParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<PersistentDataSourceDriverParameter> parameters) {
        this.parameters = (parameters == null ? Collections.EMPTY_LIST : parameters);
    }

    public List<PersistentDataSourceDriverURL> getDriverURLs() {
        return driverURLs;
    }

    public void setDriverURLs(List<PersistentDataSourceDriverURL> urls) {
        // Same null rule as setParameters, so getDriverURLs returns an empty list rather than null
        // after this call.
        this.driverURLs = (urls != null ? urls : Collections.EMPTY_LIST);
    }

    public String getStoredProcedureClassName() {
        return storedProcedureClassName;
    }

    public void setStoredProcedureClassName(String storedProcedureClassName) {
        this.storedProcedureClassName = storedProcedureClassName;
    }

    /**
     * Support is inferred only from a stored procedure class name being present; an empty string
     * still counts as supporting.
     */
    public boolean isSupportsStoredProcedures() {
        return storedProcedureClassName != null;
    }

    /**
     * Converts each stored URL string in list order; the first string that is not a valid URL
     * throws MalformedURLException and no partial list is returned.
     */
    public List<URL> urls() throws MalformedURLException {
        List<URL> urls = new ArrayList<URL>();
        // Guards against a null list as well, since the field can also be set by means other than
        // the constructors and setters.
        if (this.driverURLs != null) {
            for (PersistentDataSourceDriverURL dsdu : this.driverURLs) {
                urls.add(new URL(dsdu.getURL()));
            }
        }
        return urls;
    }

    public String getAutoDeployedName() {
        return autoDeployedName;
    }

    public void setAutoDeployedName(String autoDeployedName) {
        this.autoDeployedName = autoDeployedName;
    }

    public boolean isAutoDeployed() {
        return autoDeployed;
    }

    public void setAutoDeployed(boolean autoDeployed) {
        this.autoDeployed = autoDeployed;
    }

    @Override
    public String toString() {
        // Prints the parameters through the list's own toString; the driver URLs and the stored
        // procedure class name are left out.
        return new StringBuilder()
                .append("DataSourceDriver{").append("id=")
                .append(id).append(", name=").append(name)
                .append(", autoDeployedName=").append(autoDeployedName)
                .append(", jdbcDriverClassName=").append(jdbcDriverClassName)
                .append(", connectionStringTemplate=").append(connectionStringTemplate)
                .append(", readOnly=").append(readOnly)
                .append(", autoDeployed=").append(autoDeployed)
                .append(", parameters=").append(parameters)
                .append("}")
                .toString();
    }
}
