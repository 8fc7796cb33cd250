/*
 * Names the JDBC connection a data source uses; its id is set at construction through the
 * inherited setter.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A data source reached through the named JDBC connection.
 */
@NodeEntity
public class JdbcDataSourceLocation extends DataSourceInterfaceLocation {

    private String connectionName;

    protected JdbcDataSourceLocation() {
    }

    public JdbcDataSourceLocation(String id, String connectionName) {
        // Goes through setId because the id field is private to DataSourceInterfaceLocation.
        setId(id);
        this.connectionName = connectionName;
    }

    public String getConnectionName() {
        return connectionName;
    }
}
