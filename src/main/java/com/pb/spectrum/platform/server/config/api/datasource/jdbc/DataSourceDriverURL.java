package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * The location of a JDBC driver library.
 */
public class DataSourceDriverURL {

    private final String url;

    public DataSourceDriverURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
