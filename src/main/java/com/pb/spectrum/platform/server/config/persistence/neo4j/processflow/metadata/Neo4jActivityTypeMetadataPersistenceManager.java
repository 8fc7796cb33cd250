/*
 * Links and unlinks graph vertices labelled platform_Activity to vertices labelled
 * platform_ProcessFlowActivity through an activityType relationship. Statements are built with the
 * injected GraphProvider's builder and run on its graph, so the provider must be set before
 * persist or delete is called.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow.metadata;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityTypeInfo;
import com.pb.spectrum.platform.server.config.persistence.api.processflow.ActivityTypeMetadataPersistenceManager;

public class Neo4jActivityTypeMetadataPersistenceManager implements ActivityTypeMetadataPersistenceManager {
    private GraphProvider graphProvider;

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }


    /**
     * Matches the Activity by id and every ProcessFlowActivity with the given name as two separate
     * patterns, so each matched pair gets an activityType edge from the Activity; if either side
     * matches nothing, there is no pair to link.
     */
    public void persist(ActivityTypeInfo info) {
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().match(
                Criteria.match("n0", "platform_Activity").vertexProperties(Property.eq("id", info.getId())))
                .match(
                Criteria.match("n1", "platform_ProcessFlowActivity").vertexProperties(Property.eq("name", info.getName())))
                .with(Results.alias("n0"), Results.alias("n1")).merge("n0", "activityType",
                        "n1");

        this.graphProvider.getGraph().execute(graphStatement);
    }

    public void delete(ActivityTypeInfo info) {
        // Only the activityType relationships (n1) leaving the Activity with this id toward
        // ProcessFlowActivity vertices are deleted; both vertices stay in the graph.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().match(
                Criteria.match("n0", "platform_Activity").vertexProperties(Property.eq("id", info.getId()))
                        .relatesTo(Direction.OUTGOING, "n1", "activityType").vertex("n2", "platform_ProcessFlowActivity"))
                .with(Results.alias("n1"))
                .delete(false, Results.alias("n1"));
        this.graphProvider.getGraph().execute(graphStatement);
    }
}
