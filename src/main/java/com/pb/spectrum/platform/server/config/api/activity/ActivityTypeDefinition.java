/*
 * An activity type node whose id is separate from its name.
 */
package com.pb.spectrum.platform.server.config.api.activity;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * An activity type, stored as a platform_Activity node.
 */
@NodeEntity(name = "Activity")
public class ActivityTypeDefinition {

    @Id
    private String id;

    private String name;

    public ActivityTypeDefinition() {
    }

    /**
     * This constructor sets only the name; the id stays null until setId is called.
     */
    public ActivityTypeDefinition(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
