package com.pb.spectrum.platform.server.config.persistence.api.folder;

/**
 * Raised when a folder operation is not allowed.
 */
public class FolderException extends RuntimeException {

    public FolderException(String message) {
        super(message);
    }
}
