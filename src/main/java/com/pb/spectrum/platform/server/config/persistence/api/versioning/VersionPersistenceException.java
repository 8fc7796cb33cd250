package com.pb.spectrum.platform.server.config.persistence.api.versioning;

import com.pb.spectrum.api.persistence.PersistenceException;

/**
 * A flow version could not be found, stored or removed as asked.
 */
public class VersionPersistenceException extends PersistenceException {

    public VersionPersistenceException(String message) {
        super(message);
    }
}
