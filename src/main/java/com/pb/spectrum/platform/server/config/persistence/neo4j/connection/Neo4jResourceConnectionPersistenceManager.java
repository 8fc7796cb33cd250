/*
 * Adapts stored resource connection records to the API's ResourceConnectionDefinition, passing
 * every call on to PersistentResourceConnectionDefinitionPersistenceManager and converting the
 * results it returns. The connectionTypes map, keyed by type and type name, decides what is
 * visible: records whose type has no descriptor are dropped, and records of internal types are
 * dropped except by save and findByNameAndConnectionType. On save, the descriptor's first masked
 * property name is passed to the stored record so that option's value is encrypted. Both setters
 * must run before use; exists and deleteById pass straight through with no conversion.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.persistence.api.connection.ResourceConnectionPersistenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Neo4jResourceConnectionPersistenceManager implements ResourceConnectionPersistenceManager
{

    private PersistentResourceConnectionDefinitionPersistenceManager persistenceManager;

    /**
     * Keyed by a ResourceConnectionType built from a record's type and typeName, so lookups depend
     * on that class's equality.
     */
    private Map<ResourceConnectionType, ResourceConnectionDescriptor> connectionTypes;

    public void setPersistenceManager(PersistentResourceConnectionDefinitionPersistenceManager persistenceManager)
    {
        this.persistenceManager = persistenceManager;
    }

    public void setConnectionTypes(Map<ResourceConnectionType, ResourceConnectionDescriptor> connectionTypes)

    {
        this.connectionTypes = connectionTypes;
    }

    @Override
    public boolean exists(String name, String type)
    {
        return persistenceManager.exists(name, type);
    }

    @Override
    public ResourceConnectionDefinition save(ResourceConnectionDefinition resourceConnection, ResourceConnectionDescriptor resourceConnectionDescriptor)
    {
        PersistentResourceConnectionDefinition persistentResourceConnection = persistenceManager.save(convert(resourceConnection, resourceConnectionDescriptor));
        // Converts back with returnInternal true, so a connection of an internal type is still
        // returned after saving; an unregistered type still gives null.
        return convert(persistentResourceConnection, true);
    }

    @Override
    public ResourceConnectionDefinition findByNameAndConnectionType(String name, ResourceConnectionType connectionType)
    {
        // Only this lookup and save return connections of internal types.
        return convert(persistenceManager.findByNameAndConnectionType(name, connectionType), true);
    }

    @Override
    public ResourceConnectionDefinition findByNameAndConnectionTypeName(String name, String connectionType)
    {
        // Returns null when nothing matches, when the type has no descriptor, or when the type is
        // internal.
        return convert(persistenceManager.findByNameAndConnectionTypeName(name, connectionType));
    }

    @Override
    public List<ResourceConnectionDefinition> findAll()
    {
        // List results leave out records that convert to null, so unregistered and internal types
        // are filtered away and the list never holds null entries.
        return convert(persistenceManager.findAll());
    }

    @Override
    public List<ResourceConnectionDefinition> findAllByTypeName(String typeName)
    {
        return convert(persistenceManager.findAllByTypeName(typeName));
    }

    @Override
    public List<ResourceConnectionDefinition> findAllByType(String type)
    {
        return convert(persistenceManager.findAllByType(type));
    }

    @Override
    public ResourceConnectionDefinition findById(String id)
    {
        return convert(persistenceManager.findById(id));
    }

    @Override
    public ResourceConnectionDefinition findByName(String name)
    {
        return convert(persistenceManager.findByName(name));
    }

    @Override
    public ResourceConnectionDefinition findByNameAndType(String name, String type)
    {
        return convert(persistenceManager.findByNameAndType(name, type));
    }

    @Override
    public void deleteById(String id)
    {
        persistenceManager.deleteById(id);
    }

    private List<ResourceConnectionDefinition> convert(Iterable<PersistentResourceConnectionDefinition> connections)
    {
        List<ResourceConnectionDefinition> converted = new ArrayList<ResourceConnectionDefinition>();
        // A null iterable yields an empty list rather than null.
        if (null != connections)
        {
            for (PersistentResourceConnectionDefinition conn : connections)
            {
                ResourceConnectionDefinition convertedDefinition = convert(conn);
                if (null != convertedDefinition)
                {
                    converted.add(convertedDefinition);
                }
            }
        }
        return converted;
    }

    private ResourceConnectionDefinition convert(PersistentResourceConnectionDefinition persistentConnection)
    {
        return convert(persistentConnection, false);
    }

    // Connections of unknown types, and internal ones unless requested, are not returned.
    private ResourceConnectionDefinition convert(PersistentResourceConnectionDefinition persistentConnection, boolean returnInternal)
    {
        if (null == persistentConnection)
        {
            return null;
        } else
        {
            // The lookup key pairs the stored type with typeName; for example, a record with type
            // X and typeName Y only finds a descriptor registered under (X, Y).
            ResourceConnectionType type = new ResourceConnectionType(persistentConnection.getType(), persistentConnection.getTypeName());
            ResourceConnectionDescriptor descriptor = connectionTypes.get(type);
            if (descriptor == null || (descriptor.getInternal() && !returnInternal))
            {
                return null;
            } else
            {
                // The record's getOptions decrypts the masked option, so callers receive plain
                // values.
                return new ResourceConnectionDefinition(persistentConnection.getId(), persistentConnection.getName(), persistentConnection.getReadOnly(), type, persistentConnection.getOptions());
            }
        }
    }

    private PersistentResourceConnectionDefinition convert(ResourceConnectionDefinition connection, ResourceConnectionDescriptor descriptor)
    {
        String masked = null;
        // A null descriptor or a null property list leaves masked null, and then no option is
        // encrypted.
        if(descriptor!=null){
            List<PropertyMetadata> pm = descriptor.getProperties();
            if(pm!=null) {
                for (PropertyMetadata p : pm) {
                    if (p.getMasked()) {
                        masked = p.getName();
                        // The loop stops at the first property flagged masked, so only that one
                        // option name is encrypted by the stored record.
                        break;
                    }
                }
            }
        }

        return new PersistentResourceConnectionDefinition(connection, masked);
    }

}
