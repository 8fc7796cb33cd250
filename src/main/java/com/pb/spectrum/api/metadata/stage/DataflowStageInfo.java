/*
 * Holds, in final fields, what stage metadata persisters are told about one dataflow stage: the
 * stage id, the stage type name, its settings and options maps, and the interface of its stage
 * type.
 */
package com.pb.spectrum.api.metadata.stage;

import java.util.Map;

/**
 * What the stage metadata persisters are told about a dataflow stage.
 */
public class DataflowStageInfo {

    private final String id;

    private final String stageName;

    private final Map<String, String> settings;

    private final Map<String, String> options;

    private final String stageInterface;

    public DataflowStageInfo(String id, String stageName, Map<String, String> settings,
            Map<String, String> options, String stageInterface) {
        this.id = id;
        this.stageName = stageName;
        // The settings and options maps are kept by reference, not copied, so later changes to
        // them show through the getters.
        this.settings = settings;
        this.options = options;
        this.stageInterface = stageInterface;
    }

    public String getId() {
        return id;
    }

    public String getStageName() {
        return stageName;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public String getStageInterface() {
        return stageInterface;
    }
}
