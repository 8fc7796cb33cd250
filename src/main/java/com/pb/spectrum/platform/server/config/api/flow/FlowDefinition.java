package com.pb.spectrum.platform.server.config.api.flow;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * Base of the dataflow and process flow definitions, stored with the platform_Flow label that the
 * flow and version queries match.
 */
@NodeEntity(name = "Flow")
public abstract class FlowDefinition {

    @Id(autoGenerate = true)
    private String id;

    private String name;

    private EntityType entityType;

    protected FlowDefinition(String id, String name, EntityType entityType) {
        this.id = id;
        this.name = name;
        this.entityType = entityType;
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

    public EntityType getEntityType() {
        return entityType;
    }
}
