package com.pb.spectrum.platform.server.config.api.processflow;

/**
 * What metadata persisters are told about a saved, exposed or removed process flow version.
 */
public class ProcessFlowInfo {

    private final String id;

    private final String name;

    private final boolean exposed;

    public ProcessFlowInfo(String id, String name, boolean exposed) {
        this.id = id;
        this.name = name;
        this.exposed = exposed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isExposed() {
        return exposed;
    }
}
