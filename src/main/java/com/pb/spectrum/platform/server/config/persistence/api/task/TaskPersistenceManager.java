/*
 * Tasks are found one at a time by name, or as lists by a condition type string or by a set of
 * GeneralTask.RunnableType values.
 */
package com.pb.spectrum.platform.server.config.persistence.api.task;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;

import java.util.List;
import java.util.Set;

/**
 * Stores scheduled tasks.
 */
public interface TaskPersistenceManager {

    GeneralTask findByName(String taskName);

    List<GeneralTask> findAllByConditionType(String conditionType);

    List<GeneralTask> findAllByType(Set<GeneralTask.RunnableType> types);
}
