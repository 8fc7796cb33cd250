package com.pb.spectrum.platform.server.config.persistence.api.types;

/**
 * Registers field types by name.
 */
public interface TypePersistenceManager {

    void registerFieldType(String name, Class<?> typeClass);

    void unregisterFieldType(String name);
}
