package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A data source read from or written to a URL, usually a file.
 */
@NodeEntity
public class StreamDataSourceLocation extends DataSourceInterfaceLocation {

    private String url;

    protected StreamDataSourceLocation() {
    }

    public StreamDataSourceLocation(String id, String url) {
        setId(id);
        this.url = url;
    }

    public URL url() throws MalformedURLException {
        return new URL(url);
    }
}
