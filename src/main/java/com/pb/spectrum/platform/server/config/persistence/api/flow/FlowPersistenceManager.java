package com.pb.spectrum.platform.server.config.persistence.api.flow;

/**
 * Lookups common to dataflows and process flows.
 */
public interface FlowPersistenceManager {

    String getNameFromId(String id);

    String getCurrentSavedId(String name);
}
