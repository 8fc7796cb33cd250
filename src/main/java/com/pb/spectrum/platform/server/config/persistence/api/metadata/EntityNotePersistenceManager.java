package com.pb.spectrum.platform.server.config.persistence.api.metadata;

import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityNote;

import java.util.List;

/**
 * Stores notes attached to entities, at most one per entity key and type.
 */
public interface EntityNotePersistenceManager {

    EntityNote findByParentKeyAndType(Object parentKey, EntityType type);

    EntityNote save(EntityNote note);

    List<EntityNote> findAll(int skip, int limit);

    void deleteByParentKeyAndType(Object parentKey, EntityType type);

    void clean();
}
