package com.pb.spectrum.platform.server.config.api.versioning;

/**
 * The id and version name of a flow version, filled from the columns of a stored procedure.
 */
public class VersionDescriptor {

    private String id;

    private String versionName;

    public VersionDescriptor() {
    }

    public String getId() {
        return id;
    }

    public String getVersionName() {
        return versionName;
    }
}
