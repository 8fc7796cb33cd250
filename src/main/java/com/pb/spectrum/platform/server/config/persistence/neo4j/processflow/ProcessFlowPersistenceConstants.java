/*
 * Shared names for process flow graph data: node labels with the platform_ prefix and plain
 * activity-related keys. Implementers also inherit PersistenceConstants, and every field here is
 * implicitly public, static and final as an interface constant.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow;

import com.pb.spectrum.platform.server.config.persistence.neo4j.PersistenceConstants;

public interface ProcessFlowPersistenceConstants extends PersistenceConstants {

    public static final String ACTIVITY_LABEL = "platform_Activity";
    public static final String PROCESS_FLOW_VERSION_LABEL = "platform_ProcessFlowVersion";
    public static final String PROCESS_FLOW_ACTIVITY_LABEL = "platform_ProcessFlowActivity";

    public static final String ACTIVITY = "activity";
    public static final String ACTIVITY_TYPE = "activityType";
    public static final String ACTIVITY_TYPE_DATAFLOW = "activityTypeDataflow";
    public static final String ACTIVITY_NAME = "activityName";
    public static final String ACTIVITY_DATAFLOW = "activityDataflow";
    public static final String DATAFLOW_ACTIVITY =  "dataflowActivity";

}
