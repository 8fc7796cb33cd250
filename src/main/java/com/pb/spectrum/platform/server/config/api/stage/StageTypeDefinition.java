package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A stage type, stored as a platform_Stage node; its name is the key it is looked up by.
 */
@NodeEntity(name = "Stage")
public class StageTypeDefinition {

    @Id
    private String id;

    private String name;

    public StageTypeDefinition(String name) {
        this.name = name;
    }

    public StageTypeDefinition() {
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
