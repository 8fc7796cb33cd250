/*
 * Folders are addressed by id for rename, move and remove, and each of these returns a Folder.
 * persist places a new folder under a parent id, and findFolderByPath takes the path as a list of
 * strings.
 */
package com.pb.spectrum.platform.server.config.persistence.api.folder;

import com.pb.spectrum.platform.server.config.api.folder.Folder;

import java.util.List;

/**
 * Stores the folder tree.
 */
public interface FolderPersistenceManager {

    Folder persist(String parentId, Folder folder);

    Folder renameFolder(String folderId, String newName);

    Folder moveFolder(String folderId, String parentId);

    Folder remove(String folderID);

    List<Folder> listRootFolders();

    Folder findFolderByPath(List<String> folderPath);

    Folder findFlowFolderByName(String flowName, String type);
}
