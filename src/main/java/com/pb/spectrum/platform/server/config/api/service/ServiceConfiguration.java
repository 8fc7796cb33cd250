/*
 * Stores a service's id and name. Both are set only through the two-argument constructor; the
 * no-argument one leaves them null.
 */
package com.pb.spectrum.platform.server.config.api.service;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * The stored configuration of a service.
 */
@NodeEntity
public class ServiceConfiguration {

    /**
     * This id, not the name, is the entity key, so two configurations may share a name.
     */
    @Id
    private String id;

    private String name;

    public ServiceConfiguration() {
    }

    public ServiceConfiguration(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
