/*
 * Node entity pairing an archive location name, which is its key, with a path. The no-argument
 * constructor leaves both fields null, and there are no setters, so code here sets them only
 * through the two-argument constructor.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.datamanager;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A named archive location for product data, keyed by its name.
 */
@NodeEntity
public class ProductDataArchiveLocation {

    @Id
    private String name;

    private String path;

    public ProductDataArchiveLocation() {
    }

    public ProductDataArchiveLocation(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
