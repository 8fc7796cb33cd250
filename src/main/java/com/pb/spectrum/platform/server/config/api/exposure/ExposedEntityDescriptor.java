package com.pb.spectrum.platform.server.config.api.exposure;

/**
 * The id and name of an exposed flow version, filled from the columns of a stored procedure.
 */
public class ExposedEntityDescriptor {

    private String id;

    private String name;

    public ExposedEntityDescriptor() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
