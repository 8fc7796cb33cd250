/*
 * Stand-in for the server's schema manager (see README): a registry of field types by name.
 */
package com.pb.spectrum.platform.server.common.persistence.core.schema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchemaManager {

    private final Map<String, Class<?>> fieldTypes = new ConcurrentHashMap<>();

    public void registerFieldType(String name, Class<?> typeClass) {
        fieldTypes.put(name, typeClass);
    }

    public void unregisterFieldType(String name) {
        fieldTypes.remove(name);
    }

    public Class<?> getFieldType(String name) {
        return fieldTypes.get(name);
    }
}
