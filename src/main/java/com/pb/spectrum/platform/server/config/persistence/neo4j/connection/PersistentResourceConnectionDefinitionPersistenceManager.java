/*
 * Graph CRUD support for stored resource connection records, adding lookups by name, type and
 * typeName built as select statements with the base class. The single-result finders return
 * whatever findBySelect or findByProperty yields, and the list finders use findAllByProperty.
 * exists runs the same name-and-type select as findByNameAndType and reports whether any record
 * came back.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

import java.util.List;

public class PersistentResourceConnectionDefinitionPersistenceManager extends GraphCrudPersistenceManagerSupport<PersistentResourceConnectionDefinition, String>
{
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String TYPE_NAME = "typeName";

    public PersistentResourceConnectionDefinitionPersistenceManager()
    {
        super(PersistentResourceConnectionDefinition.class);
    }

    public boolean exists(String name, String type)
    {
        Select select = createSelect()
                .where(StatementBuilder.and(StatementBuilder.eq(NAME, name), StatementBuilder.eq(TYPE, type)));
        // A null from findBySelect means no record matched the name and type.
        return findBySelect(select) != null;
    }

    public PersistentResourceConnectionDefinition findByName(String name)
    {
        return findByProperty(NAME, name);
    }

    public PersistentResourceConnectionDefinition findByNameAndType(String name, String type)
    {
        Select select = createSelect()
                .where(StatementBuilder.and(StatementBuilder.eq(NAME, name), StatementBuilder.eq(TYPE, type)));
        return findBySelect(select);
    }

    public PersistentResourceConnectionDefinition findByNameAndConnectionType(String name, ResourceConnectionType connectionType)
    {
        // Matches all three fields, the same combination the entity's index declares.
        Select select = createSelect()
                .where(StatementBuilder.and(
                        StatementBuilder.eq(NAME, name),
                        StatementBuilder.eq(TYPE, connectionType.getType()),
                        StatementBuilder.eq(TYPE_NAME, connectionType.getName())));
        return findBySelect(select);
    }

    public PersistentResourceConnectionDefinition findByNameAndConnectionTypeName(String name, String connectionType)
    {
        // Matches name and typeName only, so records with different type values but the same
        // typeName can all match, yet only one is returned.
        Select select = createSelect()
                .where(StatementBuilder.and(StatementBuilder.eq(NAME, name), StatementBuilder.eq(TYPE_NAME, connectionType)));
        return findBySelect(select);
    }

    public List<PersistentResourceConnectionDefinition> findAllByTypeName(String typeName)
    {
        return findAllByProperty(TYPE_NAME, typeName);
    }

    public List<PersistentResourceConnectionDefinition> findAllByType(String type)
    {
        // Filters on the type field alone; typeName is ignored.
        return findAllByProperty(TYPE, type);
    }

}
