/*
 * Attaches a text note to any entity, pointing through the typeDefinition relationship at the
 * EntityTypeDefinition node for the entity's kind. The entity itself is referred to only by its
 * key value, not by a relationship.
 */
package com.pb.spectrum.platform.server.config.api.metadata.note;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

/**
 * A note attached to an entity, identified by the entity's key (parentId) and its type.
 */
@NodeEntity
public class EntityNote {

    /**
     * Marked for generation, so a note built with the three-argument constructor has a null id
     * until one is assigned or setId is called.
     */
    @Id(autoGenerate = true)
    private String id;

    /**
     * Typed Object so keys of any type can be held.
     */
    private Object parentId;

    private String note;

    @Relationship(name = "typeDefinition")
    private EntityTypeDefinition typeDefinition;

    public EntityNote() {
    }

    public EntityNote(Object parentId, String note, EntityTypeDefinition typeDefinition) {
        this.parentId = parentId;
        this.note = note;
        this.typeDefinition = typeDefinition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getParentId() {
        return parentId;
    }

    public String getNote() {
        return note;
    }

    public EntityTypeDefinition getTypeDefinition() {
        return typeDefinition;
    }

    public void setTypeDefinition(EntityTypeDefinition typeDefinition) {
        this.typeDefinition = typeDefinition;
    }
}
