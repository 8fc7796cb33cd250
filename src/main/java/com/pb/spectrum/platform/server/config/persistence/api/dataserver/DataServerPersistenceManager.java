/*
 * Writes one separator at a time; there is no read or delete call here.
 */
package com.pb.spectrum.platform.server.config.persistence.api.dataserver;

import com.pb.spectrum.productsdk.api.separator.Separator;

/**
 * Stores data server separators.
 */
public interface DataServerPersistenceManager {

    void save(Separator separator);
}
