package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A stream data source at a temporary URL.
 */
@NodeEntity
public class TempStreamDataSourceLocation extends StreamDataSourceLocation {

    protected TempStreamDataSourceLocation() {
    }

    public TempStreamDataSourceLocation(String id, String url) {
        super(id, url);
    }
}
