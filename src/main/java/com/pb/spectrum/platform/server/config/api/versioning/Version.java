/*
 * Abstract node entity behind every stored flow version: a string id marked as its key, a name,
 * and a version name and comment, each read and written through a plain getter and setter pair.
 */
package com.pb.spectrum.platform.server.config.api.versioning;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;

/**
 * One saved version of a flow, stored with the platform_Version label. name is the flow's name.
 */
@NodeEntity(name = "Version")
public abstract class Version {

    @Id
    private String id;

    private String name;

    private String versionName;

    private String versionComment;

    /**
     * Concrete subclasses report which kind of flow they version; the base class keeps no type
     * field of its own.
     */
    public abstract EntityType getEntityType();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionComment() {
        return versionComment;
    }

    public void setVersionComment(String versionComment) {
        this.versionComment = versionComment;
    }
}
