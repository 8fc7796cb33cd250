package com.pb.spectrum.platform.server.config.persistence.api.stage;

/**
 * Names a stage type (by its id) whose metadata edges are to be kept.
 */
public class StageTypeInfo {

    private final String id;

    public StageTypeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
