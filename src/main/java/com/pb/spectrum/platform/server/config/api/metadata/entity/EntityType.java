package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * Names the kind of entity a note belongs to by its graph label name.
 */
public class EntityType {

    private final String labelName;

    public EntityType(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelName() {
        return labelName;
    }
}
