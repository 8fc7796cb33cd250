package com.pb.spectrum.platform.server.config.api.system;

/**
 * Raised when the local system configuration is inconsistent, e.g. two mounts share a name.
 */
public class LocalSystemConfigurationException extends Exception {

    public LocalSystemConfigurationException(String message) {
        super(message);
    }
}
