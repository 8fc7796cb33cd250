package com.pb.spectrum.platform.server.config.api.folder;

/**
 * A folder entry that stands for a flow, found by its type and key.
 */
public class FolderItem extends Folder {

    private String type;

    private String key;

    public FolderItem(String id, String label, boolean deleteable, String type, String key) {
        super(id, label, deleteable);
        this.type = type;
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
}
