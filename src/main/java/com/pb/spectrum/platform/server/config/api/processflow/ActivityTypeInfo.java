package com.pb.spectrum.platform.server.config.api.processflow;

/**
 * An activity type's id and name, for linking it to the process flow activities of that name.
 */
public class ActivityTypeInfo {

    private final String id;

    private final String name;

    public ActivityTypeInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
