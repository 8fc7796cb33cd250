/*
 * Models the whole folder tree as one graph node with a fixed id, whose single property is a
 * container folder; the container's items are the top-level folders. Lookups by id, parent, path
 * or dataflow key walk the tree depth-first and return the first match, so item order decides
 * which of several equal matches wins. updateItem and removeItem detach a folder from whichever
 * list holds it, using the parent search to choose between a nested folder and the top level.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.folder;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.server.config.api.folder.Folder;
import com.pb.spectrum.platform.server.config.api.folder.FolderItem;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * represents all persistent folders
 */
@NodeEntity(name="Folders")
@XmlType(name="PersistentDataflow")
public class PersistentFolders implements Serializable {
    /**
     * Fixed id of the single stored tree and also the cache key the folder manager locks.
     */
    public static final String ROOT_FOLDERS = "rootFolders";

    
    @Id
    private String id = ROOT_FOLDERS;
    
    /**
     * Container folder that no method returns itself; only its items are exposed as root folders.
     */
    @Property(name="rootFolder")
    private Folder rootFolder = new Folder();

    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public List<Folder> getRootFolders(){
        return rootFolder.getItems();
    }
    
    public void setRootFolder(Folder rootFolder) {
        this.rootFolder = rootFolder;
    }
    
    public void addItem(Folder folder) {
        rootFolder.addItem(folder);
    }
    
    /**
     * Moves a folder: removes it from its current parent, or from the top level when it has none,
     * then adds it under parentId, or at the top level when parentId is null.
     */
    public void updateItem(String parentId, Folder folder){
        // First, remove from existing parent folder
        Folder existingParentFolder = findParent(folder.getID());
        if (existingParentFolder != null){
            existingParentFolder.removeItem(folder);
        }
        else {
            rootFolder.removeItem(folder);
        }
        
        // Now, add the folder to the new parent
        if (parentId != null) {
            Folder newParentFolder = findById(parentId);
            newParentFolder.addItem(folder);
        } else {
            rootFolder.addItem(folder);
        }
    }
    
    public boolean removeItem(String folderId){
        Folder folder = findById(folderId);
        if (folder == null){
            return false;
        }
        
        // The private search skips the top-level check, so a top-level folder yields no parent and
        // is removed from the container's items.
        Folder parentFolder = findParent(folderId, rootFolder.getItems());
        if (parentFolder != null){
            return parentFolder.removeItem(folder) != null;
        }
        else {
            return rootFolder.getItems().remove(folder);
        }
    }
    
    public Folder findByPath(List<String> folderPath){
        List<Folder> rootFolders = getRootFolders();
        return findByPath(folderPath, rootFolders, 0);
    }
    
    public Folder findById(String id){
        return findById(id, rootFolder.getItems());
    }
    
    /**
     * Returns null for a top-level folder and also for an id found nowhere, so a null result alone
     * does not show that the folder exists.
     */
    public Folder findParent(String id) {
        if (!isChild(id, rootFolder.getItems())){
            return findParent(id, rootFolder.getItems());
        }
        else {
            return null;
        }

    }
    
    public Folder findDataflowFolderByKey(String key, String type) {
        if (key == null || key.isEmpty()){
            return null;
        }
        
        if (type == null || type.isEmpty()){
            return null;
        }
        
        return findDataflowFolderByKey(key, type, rootFolder.getItems());
    }
    
    /**
     * Depth-first: each folder is tested before its own items, and the first FolderItem whose type
     * and key both equal the arguments is returned.
     */
    private Folder findDataflowFolderByKey(String key, String type, List<Folder> folders){
        for (Folder folder : folders){
            if ((folder instanceof FolderItem) &&
                (type.equals(((FolderItem)folder).getType()) &&
                key.equals(((FolderItem)folder).getKey()))){
                return folder;
            }

            Folder dataflowFolder = findDataflowFolderByKey(key, type, folder.getItems());
            if (dataflowFolder != null){
                return dataflowFolder;
            }
        }
        
        return null;
    }
    
    private Folder findParent(String id, List<Folder> folders){
        for (Folder folder : folders){
            if (isChild(id, folder.getItems())){
                return folder;
            }

            Folder parentFolder = findParent(id, folder.getItems());
            if (parentFolder != null){
                return parentFolder;
            }
        }
        
        return null;
    }
    
    /**
     * Checks direct children only, not deeper levels.
     */
    private boolean isChild(String id, List<Folder> folders){
        for (Folder folder : folders){
            if (folder.getID().equals(id)){
                return true;
            }
        }
        
        return false;
    }
    
    private Folder findById(String id, List<Folder> folders){
        for (Folder folder : folders){
            if (folder.getID().equals(id)){
                return folder;
            }

            Folder childFolder = findById(id, folder.getItems());
            if (childFolder != null){
                return childFolder;
            }
        }
        
        return null;        
    }
    
    /**
     * Matches one path element per level by label. For ["A","B"], level 0 finds A among the top
     * folders, the call recurses into A's items at level 1, and B is returned because it is the
     * last element. At the last level only a plain folder or a FolderItem with a null type counts;
     * a typed item falls through to a recursion that returns null, so the scan goes on to siblings
     * with the same label.
     */
    private Folder findByPath(List<String> folderPath, List<Folder> rootFolders, int level){
        // A null or empty path, or a level past the end, gives null.
        if (folderPath == null || (level>=folderPath.size())){
            return null;
        }
        
        String folderName = folderPath.get(level);
        
        if (rootFolders != null){
            for (Folder folder : rootFolders){
                if (folder.getLabel().equals(folderName)){
                    // We have a match.  Is it the last level?
                    if ((level == (folderPath.size() -1))
                        && (!(folder instanceof FolderItem) ||
                            (((FolderItem)folder).getType() == null))){
                        return folder;
                    }
                    else {
                        Folder targetFolder = findByPath(folderPath, folder.getItems(), level+1);
                        if (targetFolder != null){
                            return targetFolder;
                        }
                    }
                }                
            }
        }
        
        return null;
    }
}
