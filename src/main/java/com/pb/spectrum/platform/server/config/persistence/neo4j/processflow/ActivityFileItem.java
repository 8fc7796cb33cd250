package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A file that process flow activities read or write, keyed by its absolute path.
 */
@NodeEntity(name = "ActivityFileItem")
public class ActivityFileItem {

    @Id
    private String id;

    private String fileName;

    private String locationName;

    public ActivityFileItem() {
    }

    public ActivityFileItem(String filePath, String fileName, String locationName) {
        this.id = filePath;
        this.fileName = fileName;
        this.locationName = locationName;
    }
}
