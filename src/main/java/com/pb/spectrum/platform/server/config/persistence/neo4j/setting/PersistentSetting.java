/*
 * Node entity for one setting: the user id, application and key locate it, and value holds its
 * content. value is the only field with a setter, so it is the only one that can change after
 * construction.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.setting;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A setting value stored per user, application and key.
 */
@NodeEntity(name = "Setting")
public class PersistentSetting {

    /**
     * Neither constructor sets the id; autoGenerate leaves the value to the persistence layer.
     */
    @Id(autoGenerate = true)
    private String id;

    private String userId;

    private String application;

    private String key;

    private String value;

    public PersistentSetting() {
    }

    public PersistentSetting(String userId, String application, String key, String value) {
        this.userId = userId;
        this.application = application;
        this.key = key;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
