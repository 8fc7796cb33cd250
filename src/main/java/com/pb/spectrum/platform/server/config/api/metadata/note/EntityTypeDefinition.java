package com.pb.spectrum.platform.server.config.api.metadata.note;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * The type of entity a note belongs to, shared by all notes of that type.
 */
@NodeEntity
public class EntityTypeDefinition {

    @Id(autoGenerate = true)
    private String id;

    private String labelName;

    public EntityTypeDefinition() {
    }

    public EntityTypeDefinition(String labelName) {
        this.labelName = labelName;
    }

    public String getId() {
        return id;
    }

    public String getLabelName() {
        return labelName;
    }
}
