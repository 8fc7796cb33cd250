/*
 * Persists entity type definitions with String ids through the shared graph CRUD support. It adds
 * one lookup that matches a definition by its labelName property rather than by id.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.metadata;

import com.pb.spectrum.platform.server.config.api.metadata.note.EntityTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

public class EntityTypeDefinitionPersistenceManager extends GraphCrudPersistenceManagerSupport<EntityTypeDefinition, String> {

    public EntityTypeDefinitionPersistenceManager() {
        super(EntityTypeDefinition.class);
    }

    public EntityTypeDefinition findByLabelName(String labelName) {
        return findByProperty("labelName", labelName);
    }
}
