/*
 * Test base that wires the dataflow and process flow managers onto the graph, entity and
 * relationship managers inherited from GraphTestSupport, then calls initialize on each. Both
 * managers share one MetadataPersisterProvider. Its persisters first append a line to told and
 * then forward the call to the real metadata managers, so told holds the calls in the order they
 * were made. The static builders make minimal dataflow and process flow versions with one stage or
 * activity per name.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j;

import com.g1.dcg.activity.TemplateConfig;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.metadata.activity.ProcessFlowActivityInfo;
import com.pb.spectrum.api.metadata.report.DataflowReportInfo;
import com.pb.spectrum.api.metadata.stage.DataflowStageInfo;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInfo;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowInfo;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.Neo4jDataflowPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.metadata.Neo4jDataflowReportMetadataPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.metadata.Neo4jDataflowVersionMetadataPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.processflow.Neo4jProcessFlowPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.processflow.metadata.Neo4jProcessFlowVersionMetadataPersistenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Wires the flow managers as the server does, with a metadata persister provider that passes to
 * this library's metadata managers and records what the persisters were told.
 */
public abstract class FlowTestSupport extends GraphTestSupport {

    /** "persist"/"remove", the info's class and its id, e.g. "remove DataflowInfo v1 exposed". */
    protected final List<String> told = new ArrayList<>();
    /**
     * Both managers are created by field initializers, which run before the constructor body, so
     * the constructor can wire them.
     */
    protected final Neo4jDataflowPersistenceManager dataflows = new Neo4jDataflowPersistenceManager();
    protected final Neo4jProcessFlowPersistenceManager processFlows = new Neo4jProcessFlowPersistenceManager();
    /** Receives the activity persisters' calls (the job activity file manager where a test sets it). */
    protected MetadataPersister<ProcessFlowActivityInfo> activityPersister = persister(info -> { }, info -> { });
    /** A provider with no persisters registered. */
    protected static final MetadataPersisterProvider NO_PERSISTERS = new MetadataPersisterProvider() {
        @Override
        public <T> List<MetadataPersister<T>> getMetadataPersisters(Class<T> type, String name) {
            // This provider signals that no persister exists by returning null rather than an
            // empty list; the wired provider below does the same for types it does not match.
            return null;
        }
    };

    /**
     * Builds everything in one pass: the metadata managers first, then the provider that captures
     * them, then each flow manager's setters followed by its initialize call.
     */
    protected FlowTestSupport() {
        // Three real metadata managers that share the test graph; the provider routes
        // DataflowInfo, DataflowReportInfo and ProcessFlowInfo to them.
        Neo4jDataflowVersionMetadataPersistenceManager dataflowMetadata = new Neo4jDataflowVersionMetadataPersistenceManager();
        dataflowMetadata.setGraphProvider(graphProvider);
        Neo4jDataflowReportMetadataPersistenceManager reportMetadata = new Neo4jDataflowReportMetadataPersistenceManager();
        reportMetadata.setGraphProvider(graphProvider);
        Neo4jProcessFlowVersionMetadataPersistenceManager processFlowMetadata = new Neo4jProcessFlowVersionMetadataPersistenceManager();
        processFlowMetadata.setGraphProvider(graphProvider);
        MetadataPersisterProvider provider = new MetadataPersisterProvider() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> List<MetadataPersister<T>> getMetadataPersisters(Class<T> type, String name) {
                MetadataPersister<?> persister = null;
                // The flow and report persisters are registered under "*", the others under every name.
                if ((type == DataflowInfo.class || type == DataflowReportInfo.class || type == ProcessFlowInfo.class)
                        && !"*".equals(name)) {
                    // For example, asking for DataflowInfo under the name "job1" returns null,
                    // while DataflowStageInfo under any name, "*" included, goes on to the type
                    // checks.
                    return null;
                }
                // Class objects are compared by identity, so a subclass of these info types
                // matches no branch and gets a null result.
                if (type == DataflowInfo.class) {
                    persister = persister(dataflowMetadata::persist, dataflowMetadata::delete);
                } else if (type == DataflowStageInfo.class) {
                    // Stage infos are only recorded in told; no stage metadata manager is wired.
                    persister = persister(info -> { }, info -> { });
                } else if (type == DataflowReportInfo.class) {
                    persister = persister(reportMetadata::persist, reportMetadata::delete);
                } else if (type == ProcessFlowInfo.class) {
                    // ProcessFlowInfo removal goes to the manager's remove method, whereas the
                    // dataflow and report managers are called through delete.
                    persister = persister(processFlowMetadata::persist, processFlowMetadata::remove);
                } else if (type == ProcessFlowActivityInfo.class) {
                    // The method references read activityPersister on each lookup. A test that
                    // reassigns the field therefore changes the persisters fetched afterwards, but
                    // not ones already handed out.
                    persister = persister(activityPersister::persist, activityPersister::remove);
                } else if (type == TemplateConfig.class) {
                    // The explicit parameter type fixes T as TemplateConfig for this persister;
                    // apart from recording in told, both actions do nothing.
                    persister = persister((TemplateConfig config) -> { }, config -> { });
                }
                // The cast matches because each branch builds its persister for the same class it
                // tested; List.of returns an immutable one-element list.
                return persister == null ? null : List.of((MetadataPersister<T>) persister);
            }
        };
        dataflows.setEntityManager(entityManager);
        dataflows.setRelationshipManager(relationshipManager);
        dataflows.setGraphProvider(graphProvider);
        // Every stage name resolves to a null descriptor.
        dataflows.setStageDescriptorProvider(stageName -> null);
        dataflows.setMetadataPersisterProvider(provider);
        dataflows.initialize();
        // Same wiring as the dataflow manager above, except that there is no stage descriptor
        // provider.
        processFlows.setEntityManager(entityManager);
        processFlows.setRelationshipManager(relationshipManager);
        processFlows.setGraphProvider(graphProvider);
        processFlows.setMetadataPersisterProvider(provider);
        processFlows.initialize();
    }

    /** A job dataflow version whose stages are named after their stage types. */
    protected static DataflowVersionDefinition dataflowVersion(String name, String... stageNames) {
        // The version is always a Job dataflow, and each stage passes the same string as both
        // constructor arguments; for example, dataflowVersion("df", "A") gives one stage built
        // from ("A", "A").
        DataflowVersionDefinition version = new DataflowVersionDefinition();
        version.setName(name);
        version.setType(DataflowType.Job);
        for (String stageName : stageNames) {
            version.getStages().add(new DataflowStageDefinition(stageName, stageName));
        }
        return version;
    }

    /** A process flow version whose activities are named after their activity types. */
    protected static ProcessFlowVersionDefinition processFlowVersion(String name, String... activityNames) {
        ProcessFlowVersionDefinition version = new ProcessFlowVersionDefinition();
        version.setName(name);
        for (String activityName : activityNames) {
            // Each activity passes its name as the first three constructor arguments and the
            // literal "Activity" as the fourth; for example, processFlowVersion("pf", "Copy")
            // yields one activity ("Copy", "Copy", "Copy", "Activity").
            version.getActivities().add(new ProcessFlowActivityDefinition(activityName, activityName, activityName, "Activity"));
        }
        return version;
    }

    /**
     * Wraps two actions so that each call is logged to told first and then forwarded; if the
     * action throws, its told entry is already in place.
     */
    protected <T> MetadataPersister<T> persister(Consumer<T> persist, Consumer<T> remove) {
        return new MetadataPersister<T>() {
            @Override
            public void persist(T info) {
                told.add("persist " + describe(info));
                persist.accept(info);
            }

            @Override
            public void remove(T info) {
                told.add("remove " + describe(info));
                remove.accept(info);
            }
        };
    }

    /**
     * Builds the text that follows "persist " or "remove ". Known info types give their class name
     * and id, and flow infos add " exposed" when that flag is set. For example, a ProcessFlowInfo
     * with id p2 that is not exposed gives "ProcessFlowInfo p2".
     */
    private static String describe(Object info) {
        // instanceof also matches subclasses, unlike the provider's == checks.
        if (info instanceof DataflowInfo) {
            return "DataflowInfo " + ((DataflowInfo) info).getId() + (((DataflowInfo) info).isExposed() ? " exposed" : "");
        }
        if (info instanceof ProcessFlowInfo) {
            return "ProcessFlowInfo " + ((ProcessFlowInfo) info).getId() + (((ProcessFlowInfo) info).isExposed() ? " exposed" : "");
        }
        if (info instanceof DataflowStageInfo) {
            return "DataflowStageInfo " + ((DataflowStageInfo) info).getId();
        }
        if (info instanceof DataflowReportInfo) {
            return "DataflowReportInfo " + ((DataflowReportInfo) info).getId();
        }
        if (info instanceof TemplateConfig) {
            return "TemplateConfig " + ((TemplateConfig) info).getId();
        }
        // Any other type logs only its simple class name, with no id.
        return info.getClass().getSimpleName();
    }
}
