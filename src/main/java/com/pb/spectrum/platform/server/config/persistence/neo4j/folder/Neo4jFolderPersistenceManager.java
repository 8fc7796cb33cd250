/*
 * Keeps the whole folder tree as one PersistentFolders object in an entity cache under the
 * ROOT_FOLDERS key. Every public method first calls load, which locks that key and fetches the
 * tree or creates an empty one. The method then reads or edits the tree in memory, and edits put
 * the whole tree back into the cache. Finally the lock is released in a finally block, so it is
 * released even when an exception is thrown.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.folder;

import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.platform.server.config.api.folder.Folder;
import com.pb.spectrum.platform.server.config.persistence.api.folder.FolderException;
import com.pb.spectrum.platform.server.config.persistence.api.folder.FolderPersistenceManager;

import java.util.List;

/**
 * GraphDb based implementation of {@link FolderPersistenceManager} 
 */
public class Neo4jFolderPersistenceManager implements FolderPersistenceManager {
    private EntityManager entityManager;
    /**
     * Holds the single tree; every read and write goes through it while the ROOT_FOLDERS key is
     * locked.
     */
    private EntityCache<String, PersistentFolders> folderCache;
    
    /**
     * Sets entity manager
     * @param manager
     */
    public void setEntityManager(EntityManager manager) {
            entityManager = manager;
    }
    
    /**
     * Sets folder cache
     * @param folderCache
     */
    public void setFolderCache(EntityCache<String, PersistentFolders> folderCache) {
            this.folderCache = folderCache;
    }

    /**
     * Initializes the manager
     */
    public void initialize() {
        entityManager.registerEntity(PersistentFolders.class);    
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.config.persistence.api.folder.FolderPersistenceManager#persist(java.lang.String, com.pb.spectrum.platform.server.config.api.folder.Folder)
     */
    @Override
    public Folder persist(String parentId, Folder folder) {
        try {
            PersistentFolders folders = load();
            
            // A non-null parentId is expected to name a folder already in the tree; a null
            // parentId adds the folder at the top level.
            if (parentId != null){
                Folder parentFolder = folders.findById(parentId);
                parentFolder.addItem(folder);
            }
            else {
                folders.addItem(folder);
            }
            // The whole edited tree is written back, not just the new folder.
            folderCache.put(folders);
            
            return folder;
        }
        finally {
            // Runs on every exit, including exceptions, so the lock taken in load is released.
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.config.persistence.api.folder.FolderPersistenceManager#renameFolder(java.lang.String, java.lang.String)
     */
    @Override
    public Folder renameFolder(String folderId, String newName) {
        try {
            PersistentFolders folders = load();
            
            Folder folder = folders.findById(folderId);
            folder.setLabel(newName);
            
            folderCache.put(folders);
            // Looks the folder up again in the tree that was just stored; folderId must exist,
            // since the label is set on the first lookup's result.
            return folders.findById(folderId);
        }
        finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.config.persistence.api.folder.FolderPersistenceManager#moveFolder(java.lang.String, java.lang.String)
     */
    @Override
    public Folder moveFolder(String folderId, String parentId) {
        try {
            PersistentFolders folders = load();

            // The parent is found before anything moves; null here means the folder sits at the
            // top level, or is absent, which the next check handles.
            Folder parentFolder = folders.findParent(folderId);
            Folder folder = folders.findById(folderId);
            if (folder == null) {
                // An unknown id returns null and leaves the tree as it is.
                return null;
            }
            // Detaches before attaching, so the folder is never listed in two places; moving X
            // from A to B removes it from A's items and then adds it to B's.
            if (parentFolder != null){
                parentFolder.removeItem(folder);
            }
            else {
                folders.removeItem(folderId);
            }
            
            // A null parentId moves the folder to the top level.
            if (parentId != null){
                Folder newParentFolder = folders.findById(parentId);
                newParentFolder.addItem(folder);
            }
            else {
                folders.addItem(folder);
            }
            folderCache.put(folders);
            return folder;
        }
        finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.config.persistence.api.folder.FolderPersistenceManager#remove(java.lang.String)
     */
    @Override
    public Folder remove(String folderID) {
        try {
            PersistentFolders folders = load();
            Folder folder = folders.findById(folderID);
            if (folder == null) {
                return null;
            }

            // A non-deletable folder throws FolderException before the tree is changed, and the
            // finally block still releases the lock.
            if (!folder.isDeleteable()) {
                throw new FolderException("Folder " + folderID + " is not deletable.");
            }

            Folder parentFolder = folders.findParent(folderID);
            if (parentFolder != null){
                parentFolder.removeItem(folder);
            }
            else {
                folders.removeItem(folderID);
            }
            folderCache.put(folders);
            return folder;
        }
        finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.config.persistence.api.folder.FolderPersistenceManager#listRootFolders()
     */
    @Override
    public List<Folder> listRootFolders() {
        try {
            PersistentFolders folders = load();
            // The top-level list comes from the locked tree, but the lock is released before the
            // caller uses it.
            return folders.getRootFolders();
        }
        finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.config.persistence.api.folder.FolderPersistenceManager#findFolderByPath(java.util.List)
     */
    @Override
    public Folder findFolderByPath(List<String> folderPath) {
        try {
            PersistentFolders folders = load();
            
            return folders.findByPath(folderPath);
        }
        finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }
    
    /* (non-Javadoc)
     * @see com.pb.spectrum.platform.server.config.persistence.api.folder.FolderPersistenceManager#findFlowFolderByName(java.lang.String, java.lang.String)
     */
    @Override
    public Folder findFlowFolderByName(String flowName, String type) {
        try {
            PersistentFolders folders = load();
            
            // Searches the whole tree depth-first for an item whose type and key both match; a
            // null or empty argument gives null.
            return folders.findDataflowFolderByKey(flowName, type);
        }
        finally {
            folderCache.unlock(PersistentFolders.ROOT_FOLDERS);
        }
    }

    /**
     * Locks ROOT_FOLDERS and returns the tree; on first use, when the cache holds nothing, an
     * empty tree is created and stored. Callers must unlock the key afterwards, which each public
     * method does in finally.
     */
    private PersistentFolders load(){
        PersistentFolders folders = folderCache.lockAndGet(PersistentFolders.ROOT_FOLDERS);
        if (folders == null){
            folders = new PersistentFolders();
            folderCache.put(folders);
        }
        return folders;
    }
}
