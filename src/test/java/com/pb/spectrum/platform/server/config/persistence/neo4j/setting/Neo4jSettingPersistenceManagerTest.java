/*
 * Checks user settings addressed by user id, application and key. Neo4jSettingPersistenceManager
 * works on top of a PersistentSettingPersistenceManager, which the helper creates and passes in
 * before use. Saving an existing address replaces its value. Settings can be deleted one at a time
 * or all at once for a user.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.api.setting.Setting;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jSettingPersistenceManagerTest extends GraphTestSupport {

    /**
     * The inner manager is wired to the inherited entityManager and initialized before it is
     * handed to the outer one, so the outer manager is usable as soon as it is returned.
     */
    private Neo4jSettingPersistenceManager manager() {
        PersistentSettingPersistenceManager persistenceManager = new PersistentSettingPersistenceManager();
        persistenceManager.setEntityManager(entityManager);
        persistenceManager.initialize();
        Neo4jSettingPersistenceManager manager = new Neo4jSettingPersistenceManager();
        manager.setPersistenceManager(persistenceManager);
        return manager;
    }

    @Test
    void savesUpdatesFindsAndDeletesSettings() {
        Neo4jSettingPersistenceManager manager = manager();
        manager.save("ann", "designer", new Setting("theme", "dark"));
        // Same user, application and key as the line above, so "dark" becomes "light" and still
        // only one node exists for that address.
        manager.save("ann", "designer", new Setting("theme", "light"));
        manager.save("ann", "designer", new Setting("zoom", "2"));
        manager.save("ann", "monitor", new Setting("theme", "blue"));
        manager.save("bob", "designer", new Setting("theme", "red"));

        assertEquals("light", manager.findByApplicationAndKey("ann", "designer", "theme").getValue());
        // "ann" has two keys (theme, zoom) in "designer"; her "monitor" setting and "bob"'s
        // setting are not counted.
        assertEquals(2, manager.findByApplication("ann", "designer").size());
        assertEquals(1, count("MATCH (n:platform_Setting {userId: 'ann', key: 'theme', application: 'designer'}) RETURN count(n)", Map.of()));

        manager.delete("ann", "designer", "zoom");
        assertNull(manager.findByApplicationAndKey("ann", "designer", "zoom"));

        // deleteAll clears every application of "ann", including "monitor", while "bob" keeps his
        // "red" theme.
        manager.deleteAll("ann");
        assertEquals(0, manager.findByApplication("ann", "monitor").size());
        assertEquals("red", manager.findByApplicationAndKey("bob", "designer", "theme").getValue());
    }
}
