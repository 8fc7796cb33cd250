/*
 * Checks that registering and unregistering named field types goes straight into the SchemaManager
 * the manager was given. The test reads the result back from that SchemaManager.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.common.persistence.core.schema.SchemaManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class Neo4jTypePersistenceManagerTest extends GraphTestSupport {

    @Test
    void registersAndUnregistersFieldTypes() {
        // A fresh SchemaManager starts with none of these registrations, so getFieldType shows
        // exactly what the manager registered.
        SchemaManager schemaManager = new SchemaManager();
        Neo4jTypePersistenceManager manager = new Neo4jTypePersistenceManager();
        manager.setSchemaManager(schemaManager);

        manager.registerFieldType("date", LocalDate.class);
        manager.registerFieldType("text", String.class);
        assertEquals(LocalDate.class, schemaManager.getFieldType("date"));

        // Unregistering "date" removes only that name and leaves "text" mapped to String.
        manager.unregisterFieldType("date");
        assertNull(schemaManager.getFieldType("date"));
        assertEquals(String.class, schemaManager.getFieldType("text"));
    }
}
