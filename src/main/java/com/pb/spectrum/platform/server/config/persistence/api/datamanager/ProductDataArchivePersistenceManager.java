package com.pb.spectrum.platform.server.config.persistence.api.datamanager;

import java.util.Map;

/**
 * Reads the named product data archive locations.
 */
public interface ProductDataArchivePersistenceManager {

    Map<String, String> listArchiveLocations();

    String getPath(String name);
}
