/*
 * Stores a mount point's id, name and local path, all fixed once constructed since there are no
 * setters.
 */
package com.pb.spectrum.platform.server.config.api.system;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A root directory mount point: a unique name for a local path.
 */
@NodeEntity
public class RootDirectory {

    @Id
    private String id;

    private String name;

    private String path;

    public RootDirectory() {
    }

    /**
     * The path is kept as a plain String; it is neither resolved nor checked here.
     */
    public RootDirectory(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
