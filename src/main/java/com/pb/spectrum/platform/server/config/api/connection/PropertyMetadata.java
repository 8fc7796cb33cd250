package com.pb.spectrum.platform.server.config.api.connection;

/**
 * Describes one connection property; a masked property is stored encrypted.
 */
public class PropertyMetadata {

    private final String name;

    private final boolean masked;

    public PropertyMetadata(String name, boolean masked) {
        this.name = name;
        this.masked = masked;
    }

    public String getName() {
        return name;
    }

    public boolean getMasked() {
        return masked;
    }
}
