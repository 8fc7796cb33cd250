package com.g1.dcg.activity;

/**
 * Identifies one activity of a process flow to its activity type's metadata persisters.
 */
public interface TemplateConfig {

    String getId();

    String getActivityName();
}
