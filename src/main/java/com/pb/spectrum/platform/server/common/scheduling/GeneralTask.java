/*
 * A scheduled task node with an id, a name, a condition type string and the kind of runnable it
 * starts.
 */
package com.pb.spectrum.platform.server.common.scheduling;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A scheduled task: what it runs (runnableType) and the kind of condition that triggers it.
 */
@NodeEntity(name = "Task")
public class GeneralTask {

    /**
     * The three kinds of work a task can start: a dataflow, a process flow, or a system task.
     */
    public enum RunnableType {
        DATAFLOW, PROCESS_FLOW, SYSTEM
    }

    @Id
    private String id;

    private String taskName;

    private String conditionType;

    private RunnableType runnableType;

    /**
     * The no-argument constructor leaves every field null, including runnableType.
     */
    public GeneralTask() {
    }

    public GeneralTask(String id, String taskName, String conditionType, RunnableType runnableType) {
        this.id = id;
        this.taskName = taskName;
        this.conditionType = conditionType;
        this.runnableType = runnableType;
    }

    public String getId() {
        return id;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getConditionType() {
        return conditionType;
    }

    public RunnableType getRunnableType() {
        return runnableType;
    }
}
