/*
 * Checks that the folder manager builds a tree of folders and flow items under a single shared
 * root node, reached through a folder cache. Persisting with a null parent puts a folder at the
 * root; otherwise the folder goes under the parent with that id. Paths are resolved by matching
 * labels level by level. The tests also cover rename, move, remove and lookup of a flow item by
 * flow name and type.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.platform.server.config.api.folder.Folder;
import com.pb.spectrum.platform.server.config.api.folder.FolderItem;
import com.pb.spectrum.platform.server.config.persistence.api.folder.FolderException;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jFolderPersistenceManagerTest extends GraphTestSupport {

    private final Neo4jFolderPersistenceManager manager = new Neo4jFolderPersistenceManager();

    /**
     * JUnit's default lifecycle creates a new instance for each test method, so each test wires
     * and initializes its own manager before any folder is persisted.
     */
    Neo4jFolderPersistenceManagerTest() {
        manager.setEntityManager(entityManager);
        manager.setFolderCache(new EntityCache<>(entityManager, PersistentFolders.class));
        manager.initialize();
    }

    /**
     * Keeps list order, so the assertions also check the order in which the manager returns root
     * folders and items.
     */
    private static List<String> labels(List<Folder> folders) {
        return folders.stream().map(Folder::getLabel).toList();
    }

    @Test
    void buildsRenamesMovesAndFindsFolders() {
        manager.persist(null, new Folder("a", "Sales", true));
        manager.persist(null, new Folder("b", "Ops", true));
        manager.persist("a", new Folder("a1", "Reports", true));
        manager.persist("a1", new FolderItem("f1", "Daily", true, "dataflow", "DailyFlow"));

        assertEquals("Summaries", manager.renameFolder("a1", "Summaries").getLabel());
        assertEquals("a1", manager.findFolderByPath(List.of("Sales", "Summaries")).getID());
        // The path needs a folder named "Daily", but "Daily" is an item, so the lookup gives null.
        assertNull(manager.findFolderByPath(List.of("Sales", "Summaries", "Daily")));
        assertEquals("f1", manager.findFlowFolderByName("DailyFlow", "dataflow").getID());
        assertNull(manager.findFlowFolderByName("DailyFlow", "processflow"));

        // Moving a1 under b also takes it out of Sales, which is left with no items.
        manager.moveFolder("a1", "b");
        assertEquals("a1", manager.findFolderByPath(List.of("Ops", "Summaries")).getID());
        assertEquals(0, manager.findFolderByPath(List.of("Sales")).getItems().size());
        // A null target moves a1 to the root. Moving b under a then leaves the roots as Sales
        // followed by Summaries, with Ops nested inside Sales.
        manager.moveFolder("a1", null);
        manager.moveFolder("b", "a");
        // Moving an unknown id returns null rather than throwing.
        assertNull(manager.moveFolder("zz", null));
        assertEquals(List.of("Sales", "Summaries"), labels(manager.listRootFolders()));
        assertEquals("b", manager.findFolderByPath(List.of("Sales", "Ops")).getID());
        // Every persist and move reuses the one root-folders node instead of creating another.
        assertEquals(1, count("MATCH (n:platform_Folders {id: 'rootFolders'}) RETURN count(n)", Map.of()));
    }

    @Test
    void removesOnlyDeletableFolders() {
        manager.persist(null, new Folder("sys", "System", false));
        manager.persist(null, new Folder("a", "Sales", true));
        manager.persist("a", new Folder("a1", "Reports", true));
        manager.persist("a", new Folder("a2", "Locked", false));

        // A folder created as not deletable throws FolderException on remove, whether it sits at
        // the root or is nested; the following listings confirm that nothing changed.
        assertThrows(FolderException.class, () -> manager.remove("sys"));
        assertThrows(FolderException.class, () -> manager.remove("a2"));
        assertEquals(List.of("System", "Sales"), labels(manager.listRootFolders()));
        assertEquals(List.of("Reports", "Locked"), labels(manager.listRootFolders().get(1).getItems()));
        assertNull(manager.remove("zz"));

        assertEquals("Reports", manager.remove("a1").getLabel());
        assertEquals(List.of("Locked"), labels(manager.findFolderByPath(List.of("Sales")).getItems()));
        // Sales is deletable, so removing it succeeds even though it still holds the non-deletable
        // Locked folder, and only System is left at the root.
        manager.remove("a");
        assertEquals(List.of("System"), labels(manager.listRootFolders()));
    }
}
