/*
 * Serializable node entity holding one name and token pair, labelled DataSourceDriverParameter. It
 * declares no @Id field, and its fields can only be read through getters; only the two-argument
 * constructor sets them.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.jdbc;

import com.pb.spectrum.api.persistence.NodeEntity;

import java.io.Serializable;

/**
 * A named parameter of a stored JDBC driver, owned by its PersistentDataSourceDriver.
 */
@NodeEntity(name = "DataSourceDriverParameter")
public class PersistentDataSourceDriverParameter implements Serializable {

    private String name;

    private String token;

    public PersistentDataSourceDriverParameter() {
    }

    public PersistentDataSourceDriverParameter(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
