/*
 * Checks that entity notes are kept as at most one note per parent key and entity type. Each note
 * links to a shared type-definition node, which is stored through its own persistence manager.
 * clean drops notes whose parent node is missing from the graph. A type definition is removed once
 * no note refers to it any more.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityNote;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jEntityNotePersistenceManagerImplTest extends GraphTestSupport {

    private static final EntityType DATAFLOW = new EntityType("Dataflow");
    private static final EntityType STAGE = new EntityType("Stage");

    private final Neo4jEntityNotePersistenceManagerImpl manager = new Neo4jEntityNotePersistenceManagerImpl();

    /**
     * The type-definition store is initialized first and handed to the note manager, which also
     * gets the relationship manager and graph provider before its own initialize.
     */
    Neo4jEntityNotePersistenceManagerImplTest() {
        EntityTypeDefinitionPersistenceManager types = new EntityTypeDefinitionPersistenceManager();
        types.setEntityManager(entityManager);
        types.initialize();
        manager.setEntityManager(entityManager);
        manager.setRelationshipManager(relationshipManager);
        manager.setGraphProvider(graphProvider);
        manager.setEntityTypePersistenceManager(types);
        manager.initialize();
    }

    /**
     * Counts the shared type-definition nodes, one per entity type that still has notes.
     */
    private long typeDefinitions() {
        return count("MATCH (n:platform_EntityTypeDefinition) RETURN count(n)", Map.of());
    }

    @Test
    void savesOneNotePerParentAndTypeAndFindsIt() {
        manager.save(new EntityNote("df1", "first", new EntityTypeDefinition("Dataflow")));
        // Same parent and type as the first note, so the text becomes "second" and the total stays
        // at three notes.
        manager.save(new EntityNote("df1", "second", new EntityTypeDefinition("Dataflow")));
        manager.save(new EntityNote("df2", "other", new EntityTypeDefinition("Dataflow")));
        manager.save(new EntityNote("df1", "stage", new EntityTypeDefinition("Stage")));

        assertEquals("second", manager.findByParentKeyAndType("df1", DATAFLOW).getNote());
        assertEquals("stage", manager.findByParentKeyAndType("df1", STAGE).getNote());
        assertNull(manager.findByParentKeyAndType("df3", DATAFLOW));
        assertEquals(3, manager.count());
        // With three notes stored, findAll(1, 2) yields two of them.
        assertEquals(2, manager.findAll(1, 2).size());
        // Two Dataflow notes and one Stage note share two type definitions, not three.
        assertEquals(2, typeDefinitions());

        // Only the Dataflow df1 note has a matching graph node: df2 exists as a Stage but its note
        // is a Dataflow, and there is no Stage df1. After clean, one note and one type definition
        // remain.
        cypher("CREATE (:Dataflow {id: 'df1'}), (:Stage {id: 'df2'})", Map.of());
        manager.clean();
        assertEquals("second", manager.findByParentKeyAndType("df1", DATAFLOW).getNote());
        assertEquals(1, manager.count());
        assertEquals(1, typeDefinitions());
    }

    @Test
    void typeDefinitionGoesWithItsLastNote() {
        manager.save(new EntityNote("df1", "a", new EntityTypeDefinition("Dataflow")));
        manager.save(new EntityNote("df2", "b", new EntityTypeDefinition("Dataflow")));
        manager.save(new EntityNote("st1", "c", new EntityTypeDefinition("Stage")));

        // df2 still refers to the Dataflow type, so its definition survives.
        manager.deleteByParentKeyAndType("df1", DATAFLOW);
        assertNull(manager.findByParentKeyAndType("df1", DATAFLOW));
        assertEquals(2, typeDefinitions());

        manager.deleteByParentKeyAndType("df2", DATAFLOW);
        // Deleting a note that does not exist is a no-op and leaves the Stage definition and note
        // in place.
        manager.deleteByParentKeyAndType("df9", STAGE);
        assertEquals(1, typeDefinitions());
        assertEquals("c", manager.findByParentKeyAndType("st1", STAGE).getNote());
    }
}
