/*
 * Rebuilds the links between a named process flow's activities and the platform_Activity vertices
 * that describe them. persist runs three graph statements in order on the provider's graph. The
 * first deletes every existing activityType or activityTypeDataflow relationship around activities
 * reached from any version of the flow. The second re-creates activityType links by matching
 * activity names, and the third adds activityTypeDataflow links for job activities only. Running
 * the purge first means only links that still match the current names survive.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow.metadata;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Length;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowInfo;
import com.pb.spectrum.platform.server.config.persistence.api.processflow.ProcessFlowVersionMetadataPersistenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Neo4jProcessFlowVersionMetadataPersistenceManager implements ProcessFlowVersionMetadataPersistenceManager {
    private static final Logger logger = LoggerFactory.getLogger(Neo4jProcessFlowVersionMetadataPersistenceManager.class);
    /**
     * Value compared against each ProcessFlowActivity's type property to pick the activities that
     * also get an activityTypeDataflow link.
     */
    private static final String JOB_TYPE = "com.g1.dcg.server.processflow.activities.job.JobActivity";
    private GraphProvider graphProvider;

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void persist(ProcessFlowInfo info) {
        logger.debug("Persisting process flow version: {}", info);

        GraphStatementBuilder graphStatementBuilder = graphProvider.getGraphStatementBuilder();
        Graph graph = graphProvider.getGraph();

        //purge prior specifications
        GraphStatement graphStatement = graphStatementBuilder.match(
                Criteria.match("n0", "platform_ProcessFlow")
                        .vertexProperties(Property.eq("name", info.getName()))
                        .relatesTo(Direction.OUTGOING, "n1", "version")
                        .vertex("n2", "platform_ProcessFlowVersion")
                        .relatesTo(Direction.OUTGOING, "n3", Length.any(), "activity")
                        .vertex("n4", "platform_ProcessFlowActivity")
                        .relatesTo(Direction.BOTH, "n5", "activityType", "activityTypeDataflow")
                        .vertex("n6", "platform_Activity")
        ).with(Results.alias("n5")).delete(false, Results.alias("n5"));

        // The purge pattern follows activity edges of any length from every version of the flow
        // and deletes relationships of either type in either direction. It therefore reaches more
        // activities than the two linking statements below, which follow one direct activity edge
        // from versions tied by exposed or currentSaved.
        graph.execute(graphStatement);

        // Pairs every Activity with every ProcessFlowActivity of the flow's exposed or
        // currentSaved version and keeps the pairs where the Activity name equals the activity's
        // activityName. It then merges an activityType edge from Activity to activity; for
        // example, an activity whose activityName is Sort gets linked to the Activity named Sort.
        graphStatement = graphStatementBuilder.match(
                Criteria.match("n0", "platform_Activity")
        ).match(
                Criteria.match("n1", "platform_ProcessFlow")
                        .vertexProperties(Property.eq("name", info.getName()))
                        .relatesTo(Direction.OUTGOING, "n2", "exposed", "currentSaved")
                        .vertex("n3", "platform_ProcessFlowVersion")
                        .relatesTo(Direction.OUTGOING, "n4", "activity")
                        .vertex("n5", "platform_ProcessFlowActivity")
        ).where(Operators.eq(Operands.field("n0", "name"),
                Operands.field("n5", "activityName"))).with(Results.alias("n0"),
                Results.alias("n5")).merge("n0", "activityType", "n5");

        graph.execute(graphStatement);

        // Same pairing as above, further limited to activities whose type equals JOB_TYPE, which
        // receive an activityTypeDataflow edge in addition to their activityType edge.
        graphStatement = graphStatementBuilder.match(
                Criteria.match("n0", "platform_Activity")
        ).match(
                Criteria.match("n1", "platform_ProcessFlow")
                        .vertexProperties(Property.eq("name", info.getName()))
                        .relatesTo(Direction.OUTGOING, "n2", "exposed", "currentSaved")
                        .vertex("n3", "platform_ProcessFlowVersion")
                        .relatesTo(Direction.OUTGOING, "n4", "activity")
                        .vertex("n5", "platform_ProcessFlowActivity")
        ).where(Operators.and(
                Operators.eq(Operands.field("n5", "type"),
                        Operands.value(JOB_TYPE)),
                Operators.eq(Operands.field("n0", "name"),
                        Operands.field("n5", "activityName"))
        )).with(Results.alias("n0"),
                Results.alias("n5")).merge("n0", "activityTypeDataflow", "n5");

        graph.execute(graphStatement);
    }

    public void remove(ProcessFlowInfo info) {

    }
}
