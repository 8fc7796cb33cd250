/*
 * Declares lookups and writes for resource connection definitions. Single results come by id, by
 * name, or by name together with a type given as a plain string, a type name or a
 * ResourceConnectionType value. Lists come whole or filtered by type or type name, and exists
 * checks a name and type pair.
 */
package com.pb.spectrum.platform.server.config.persistence.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;

import java.util.List;

/**
 * Stores resource connection definitions and finds them by id, name and type.
 */
public interface ResourceConnectionPersistenceManager {

    boolean exists(String name, String type);

    /**
     * Saving takes the connection's descriptor alongside the definition and returns a definition.
     */
    ResourceConnectionDefinition save(ResourceConnectionDefinition resourceConnection, ResourceConnectionDescriptor resourceConnectionDescriptor);

    ResourceConnectionDefinition findByNameAndConnectionType(String name, ResourceConnectionType connectionType);

    ResourceConnectionDefinition findByNameAndConnectionTypeName(String name, String connectionType);

    List<ResourceConnectionDefinition> findAll();

    List<ResourceConnectionDefinition> findAllByTypeName(String typeName);

    List<ResourceConnectionDefinition> findAllByType(String type);

    ResourceConnectionDefinition findById(String id);

    ResourceConnectionDefinition findByName(String name);

    ResourceConnectionDefinition findByNameAndType(String name, String type);

    /**
     * Deletion takes an id only, so a caller holding only a name must look the id up first.
     */
    void deleteById(String id);
}
