package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * The id and name of a dataflow, filled from the "id" and "name" columns of a stored procedure.
 */
public class DataflowDescriptor {

    private String id;

    private String name;

    public DataflowDescriptor() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
