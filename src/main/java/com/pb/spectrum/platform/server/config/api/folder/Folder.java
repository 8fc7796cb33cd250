package com.pb.spectrum.platform.server.config.api.folder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A folder in the folder tree, holding its child folders in order.
 */
public class Folder implements Serializable {

    private String ID;

    private String label;

    private boolean deleteable;

    private List<Folder> items = new ArrayList<>();

    public Folder() {
    }

    public Folder(String id, String label, boolean deleteable) {
        this.ID = id;
        this.label = label;
        this.deleteable = deleteable;
    }

    public String getID() {
        return ID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isDeleteable() {
        return deleteable;
    }

    public List<Folder> getItems() {
        return items;
    }

    public void addItem(Folder folder) {
        items.add(folder);
    }

    /**
     * Removes the direct child with the same id as folder and returns it, or null if there is none.
     */
    public Folder removeItem(Folder folder) {
        Iterator<Folder> it = items.iterator();
        while (it.hasNext()) {
            Folder item = it.next();
            if (item.getID() != null && item.getID().equals(folder.getID())) {
                it.remove();
                return item;
            }
        }
        return null;
    }
}
