/*
 * Tests the resource connection manager against a fixed map from connection types to descriptors.
 * A descriptor marks which options are masked. A masked option is stored encrypted in the node's
 * options bytes but read back as plain text. A type missing from the map makes save return null,
 * although exists still reports the name. A type whose descriptor is built with true is saved but
 * left out of name lookups and listings. It is found only by a lookup with its exact type object.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDescriptor;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jResourceConnectionPersistenceManagerTest extends GraphTestSupport {

    /**
     * The first field ("jdbc", "file") is what exists, findByNameAndType and findAllByType match
     * on. The second ("Oracle", "FTP") is what the ...TypeName lookups match on. FILE and INTERNAL
     * share the "file" kind.
     */
    private static final ResourceConnectionType JDBC = new ResourceConnectionType("jdbc", "Oracle");
    private static final ResourceConnectionType FILE = new ResourceConnectionType("file", "FTP");
    private static final ResourceConnectionType INTERNAL = new ResourceConnectionType("file", "Internal");
    /**
     * "password" is the option flagged true, which the encryption test shows is masked, while
     * "user" stays readable.
     */
    private static final ResourceConnectionDescriptor JDBC_DESCRIPTOR = new ResourceConnectionDescriptor(false,
            List.of(new PropertyMetadata("user", false), new PropertyMetadata("password", true)));

    private final Neo4jResourceConnectionPersistenceManager manager = new Neo4jResourceConnectionPersistenceManager();

    Neo4jResourceConnectionPersistenceManagerTest() {
        // The connection manager stores through this lower-level manager, which gets its entity
        // manager and is initialized before it is handed over.
        PersistentResourceConnectionDefinitionPersistenceManager persistenceManager = new PersistentResourceConnectionDefinitionPersistenceManager();
        persistenceManager.setEntityManager(entityManager);
        persistenceManager.initialize();
        manager.setPersistenceManager(persistenceManager);
        manager.setConnectionTypes(Map.of(JDBC, JDBC_DESCRIPTOR, FILE, new ResourceConnectionDescriptor(false, null),
                INTERNAL, new ResourceConnectionDescriptor(true, null)));
    }

    private ResourceConnectionDefinition save(String name, ResourceConnectionType type, ResourceConnectionDescriptor descriptor) {
        // A null id lets the manager assign one; every connection gets the same user and password
        // options, so only the descriptor decides whether the password is masked.
        return manager.save(new ResourceConnectionDefinition(null, name, false, type, Map.of("user", "ann", "password", "s3cret")), descriptor);
    }

    @Test
    void savesFindsAndDeletesConnections() {
        String id = save("ora", JDBC, JDBC_DESCRIPTOR).getId();
        save("ftp", FILE, null);

        assertTrue(manager.exists("ora", "jdbc"));
        assertFalse(manager.exists("ora", "file"));
        assertEquals("ora", manager.findById(id).getName());
        assertEquals("Oracle", manager.findByName("ora").getResourceConnectionType().getName());
        assertEquals(id, manager.findByNameAndType("ora", "jdbc").getId());
        assertEquals(id, manager.findByNameAndConnectionType("ora", JDBC).getId());
        assertEquals(id, manager.findByNameAndConnectionTypeName("ora", "Oracle").getId());
        // Type names are matched against the second field, "Oracle", so passing the "jdbc" kind
        // finds nothing.
        assertNull(manager.findByNameAndConnectionTypeName("ora", "jdbc"));
        assertEquals(2, manager.findAll().size());
        // Only "ftp" among the listed connections has the "file" kind, so get(0) is it.
        assertEquals("ftp", manager.findAllByType("file").get(0).getName());
        assertEquals("ora", manager.findAllByTypeName("Oracle").get(0).getName());

        manager.deleteById(id);
        // After deleteById only "ftp" remains, as the label count below confirms.
        assertNull(manager.findById(id));
        assertEquals(1, count("MATCH (n:platform_ResourceConnection) RETURN count(n)", Map.of()));
    }

    @Test
    void storesTheMaskedOptionEncryptedAndReadsItBackPlain() {
        save("ora", JDBC, JDBC_DESCRIPTOR);
        save("ftp", FILE, null);

        Map<String, String> options = new java.util.HashMap<>();
        // Collected into a map so the check doesn't depend on the order the options come back in.
        manager.findByName("ora").getOptions().forEach(o -> options.put(o.getName(), o.getValue()));
        assertEquals(Map.of("user", "ann", "password", "s3cret"), options);
        // ISO-8859-1 maps every byte to one char, so any stored byte array decodes without loss
        // and the substring checks look at the raw stored bytes.
        String stored = new String((byte[]) cypher("MATCH (n:platform_ResourceConnection {name: 'ora'}) RETURN n.options AS o", Map.of())
                .get(0).get("o"), StandardCharsets.ISO_8859_1);
        assertTrue(stored.contains("ann"));
        // The user name is stored readable, but the masked password does not appear in plain text.
        assertFalse(stored.contains("s3cret"));
        String unmasked = new String((byte[]) cypher("MATCH (n:platform_ResourceConnection {name: 'ftp'}) RETURN n.options AS o", Map.of())
                .get(0).get("o"), StandardCharsets.ISO_8859_1);
        // "ftp" was saved with a null descriptor, so nothing is masked and its password is stored
        // as given.
        assertTrue(unmasked.contains("s3cret"));
    }

    @Test
    void leavesOutInternalAndUnknownTypes() {
        assertNotNull(save("hidden", INTERNAL, null));
        assertNull(save("odd", new ResourceConnectionType("file", "Unknown"), null));

        assertNull(manager.findByName("hidden"));
        assertNull(manager.findByName("odd"));
        // Neither the internal nor the unknown-type connection appears in findAll or in the "file"
        // listing, though both share the "file" kind with "ftp" saved elsewhere.
        assertEquals(0, manager.findAll().size());
        assertEquals(0, manager.findAllByType("file").size());
        // A lookup with the exact INTERNAL type object still returns the hidden connection.
        assertEquals("hidden", manager.findByNameAndConnectionType("hidden", INTERNAL).getName());
        // exists is true for "odd" even though save returned null for it.
        assertTrue(manager.exists("odd", "file"));
    }
}
