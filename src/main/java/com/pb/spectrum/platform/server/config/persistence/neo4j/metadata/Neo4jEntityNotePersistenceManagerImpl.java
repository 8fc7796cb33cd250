/*
 * Stores entity notes, each attached to a parent node and to a shared type definition. save first
 * reuses or creates the definition, then adopts the id of any existing note with the same parent
 * id and type label, so the base save reuses that id. Deleting a note also deletes its definition
 * once no other note refers to it. clean walks the notes in batches and removes those whose parent
 * node is no longer in the graph.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.metadata;

import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityNote;
import com.pb.spectrum.platform.server.config.api.metadata.note.EntityTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.api.metadata.EntityNotePersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

import java.util.List;

public class Neo4jEntityNotePersistenceManagerImpl extends GraphCrudPersistenceManagerSupport<EntityNote, String> implements EntityNotePersistenceManager {

    /**
     * Batch size that clean uses when paging through notes.
     */
    private final int MAX_BATCH = 2000;

    /**
     * Relationship name from a note to its type definition; paired with ENTITY_NOTE_LABEL to count
     * the notes still referring to a definition.
     */
    private static String TYPE_DEFINITION_RELATION="typeDefinition";
    private static String ENTITY_NOTE_LABEL="platform_EntityNote";
    private RelationshipManager relationshipManager;
    private GraphProvider graphProvider;
    private EntityTypeDefinitionPersistenceManager entityTypePersistenceManager;

    public Neo4jEntityNotePersistenceManagerImpl() {
        super(EntityNote.class);
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void setEntityTypePersistenceManager(EntityTypeDefinitionPersistenceManager entityTypePersistenceManager) {
        this.entityTypePersistenceManager = entityTypePersistenceManager;
    }

    @Override
    public EntityNote findByParentKeyAndType(Object parentKey, EntityType type) {
        Select select = createSelect();
        // The type is matched through the typeDefinition.labelName path, so notes are found by
        // label name, not by definition id.
        select.where(StatementBuilder.and(StatementBuilder.eq("parentId", parentKey), StatementBuilder.eq("typeDefinition.labelName",type.getLabelName())));
        return findBySelect(select);
    }

    @Override
    public EntityNote save(EntityNote note) {

        // Must come first: the label name is read on the next line, and the note should point at
        // the stored definition rather than at a possibly unsaved copy.
        note.setTypeDefinition(findOrCreateType(note.getTypeDefinition()));

        //Search note by parent key and type
        EntityNote notePrev = findByParentId((String) note.getParentId(), note.getTypeDefinition().getLabelName());
        // Adopting the existing id makes the save replace the earlier note. For example, a second
        // note for parent "p1" with label "Customer" takes the first note's id instead of adding a
        // second note.
        if(notePrev != null)
            note.setId(notePrev.getId());

        return super.save(note);
    }

    @Override
    public List<EntityNote> findAll(int skip, int limit) {
        Select select = createSelect();
        // skip and limit pass straight to the select without bounds checks.
        select.setSkipResults(skip);
        select.setMaxResults(limit);
        return findAllBySelect(select);
    }

    @Override
    public void deleteByParentKeyAndType(Object parentKey, EntityType type) {
        // parentKey is cast to String, so a key of any other type throws ClassCastException. When
        // no note matches, nothing is deleted.
        EntityNote note = findByParentId((String) parentKey, type.getLabelName());

        if(note != null) {
            delete(note);
        }
    }

    @Override
    public void clean() {
        // The total is read once before the loop. With 4500 notes, for example, the batches start
        // at skip 0, 2000 and 4000.
        long total = count();

        for(int skip=0; skip<total; skip+=MAX_BATCH) {
            Select select = createSelect();
            select.setSkipResults(skip);
            select.setMaxResults(skip+MAX_BATCH);

            List<EntityNote> notes = findAllBySelect(select);

            for(EntityNote note : notes) {
                // Each note costs one count query against the graph.
                if(!parentExists(note))
                    delete(note);
            }
        }
    }

    /**
     * The parent is the node labelled with the note type's label name whose id is the note's
     * parent id.
     */
    private boolean parentExists(EntityNote note) {
        // Matches nodes carrying the note type's label name whose id property equals the note's
        // parentId, and returns only how many there are.
        GraphStatement statement = graphProvider.getGraphStatementBuilder()
                .match(Criteria.match("n0", note.getTypeDefinition().getLabelName())
                        .vertexProperties(Property.eq("id", note.getParentId())))
                .returnValue(Results.count().as("count"));
        // The count comes back as a Long; the parent exists when at least one node matched.
        return graphProvider.getGraph().query(statement).getOne("count", Long.class) > 0;
    }

    /**
     * Same query as findByParentKeyAndType, but it takes the label name directly as a String.
     */
    private EntityNote findByParentId(String parentKey, String parentLabel) {
        Select select = createSelect();
        select.where(StatementBuilder.and(StatementBuilder.eq("parentId", parentKey), StatementBuilder.eq("typeDefinition.labelName", parentLabel)));
        return findBySelect(select);
    }

    private void delete(EntityNote note) {
        // The note is removed first so that the following count no longer includes it. If it was
        // the last note of its type, the count is 0 and the definition goes too.
        deleteById(note.getId());
        if(relationshipManager.countRelated(note.getTypeDefinition(), TYPE_DEFINITION_RELATION, ENTITY_NOTE_LABEL) == 0)
            entityTypePersistenceManager.deleteById(note.getTypeDefinition().getId());
    }

    /**
     * The lookup is by label name, so notes with the same label share one definition; a save
     * happens only when no definition has that label.
     */
    private EntityTypeDefinition findOrCreateType(EntityTypeDefinition type) {
        EntityTypeDefinition found = entityTypePersistenceManager.findByLabelName(type.getLabelName());

        if(found == null)
            found = entityTypePersistenceManager.save(type);

        return found;
    }
}
