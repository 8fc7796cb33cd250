package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.TemplateConfig;

/**
 * The TemplateConfig of a process flow activity: its id and activity type name.
 */
public class TemplateConfigImpl implements TemplateConfig {

    private final String id;

    private final String activityName;

    public TemplateConfigImpl(ProcessFlowActivityDefinition activity) {
        this.id = activity.getId();
        this.activityName = activity.getActivityName();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getActivityName() {
        return activityName;
    }
}
