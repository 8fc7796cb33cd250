/*
 * Holds, in final fields, what metadata persisters are told about one process flow activity: its
 * id, the activity type name, the label, the settings, and the input and output locations. The
 * constructor keeps the map and the arrays by reference, with no copying and no null checks. A
 * change made later to the passed map or arrays is therefore seen through the getters, and a null
 * argument comes back as null.
 */
package com.pb.spectrum.api.metadata.activity;

import com.g1.dcg.activity.ActivityLocation;

import java.util.Map;

/**
 * What metadata persisters are told about one activity of a saved or exposed process flow.
 */
public class ProcessFlowActivityInfo {

    private final String id;

    private final String activityName;

    private final String label;

    private final Map<String, String> settings;

    private final ActivityLocation[] inputLocations;

    private final ActivityLocation[] outputLocations;

    public ProcessFlowActivityInfo(String id, String activityName, String label, Map<String, String> settings,
            ActivityLocation[] inputLocations, ActivityLocation[] outputLocations) {
        this.id = id;
        this.activityName = activityName;
        this.label = label;
        this.settings = settings;
        this.inputLocations = inputLocations;
        this.outputLocations = outputLocations;
    }

    public String getId() {
        return id;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public ActivityLocation[] getInputLocations() {
        return inputLocations;
    }

    public ActivityLocation[] getOutputLocations() {
        return outputLocations;
    }
}
