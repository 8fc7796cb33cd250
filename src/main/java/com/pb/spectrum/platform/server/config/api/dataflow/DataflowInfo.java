/*
 * Holds, in final fields, the id, the name, the type and the exposed flag of a dataflow version,
 * as handed to the dataflow metadata persisters.
 */
package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * What the dataflow metadata persisters are told about a dataflow version.
 */
public class DataflowInfo {

    private final String id;

    private final String name;

    private final DataflowType type;

    private final boolean exposed;

    public DataflowInfo(String id, String name, DataflowType type, boolean exposed) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.exposed = exposed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DataflowType getType() {
        return type;
    }

    public boolean isExposed() {
        return exposed;
    }
}
