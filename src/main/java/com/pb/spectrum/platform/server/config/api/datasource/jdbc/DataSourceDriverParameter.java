package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * A named parameter of a JDBC driver and the token that stands for it in the connection string.
 */
public class DataSourceDriverParameter {

    private final String name;

    private final String token;

    public DataSourceDriverParameter(String name, String token) {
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
