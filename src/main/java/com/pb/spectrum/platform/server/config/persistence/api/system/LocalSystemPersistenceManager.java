/*
 * findByName returns the RootDirectory of that name and declares LocalSystemConfigurationException
 * in its throws clause, so callers must handle or pass it on.
 */
package com.pb.spectrum.platform.server.config.persistence.api.system;

import com.pb.spectrum.platform.server.config.api.system.LocalSystemConfigurationException;
import com.pb.spectrum.platform.server.config.api.system.RootDirectory;

/**
 * Stores root directory mount points.
 */
public interface LocalSystemPersistenceManager {

    RootDirectory findByName(String name) throws LocalSystemConfigurationException;
}
