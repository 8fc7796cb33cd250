/*
 * Answers two lookups over the flow graph by building match statements between platform_Flow and
 * platform_Version nodes and running them on the graph from the provider. Both setters must be
 * called before a query runs. Each lookup reads only the first value of its named result column
 * and returns null when the result is null or empty.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.flow;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.persistence.api.flow.FlowPersistenceManager;

/**
 * GraphDb based implementation of {@link FlowPersistenceManager} 
 */
public class Neo4jFlowPersistenceManager implements FlowPersistenceManager {
    
    private GraphStatementBuilder graphStatementBuilder;
    private GraphProvider graphProvider;
    /**
     * Node labels used in both match patterns; a node is found only if it carries these labels.
     */
    private static final String PLATFORM_FLOW_NAME ="platform_Flow";
    private static final String PLATFORM_VERSION_NAME ="platform_Version";
    
    /**
     * Sets graph statement builder
     * @param graphStatementBuilder
     */
    public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
        this.graphStatementBuilder = graphStatementBuilder;
    }
    
    /**
     * Sets graph provider
     * @param graphProvider
     */
    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    @Override
    public String getNameFromId(String id) {
        // The same id is tested against the flow node and the version node, so either a flow id or
        // the id of one of its versions resolves to the flow's name.
        Operator flowIdCondition = Operators.eq(Operands.field("n0", "id"), Operands.value(id));
        Operator versionIdCondition = Operators.eq(Operands.field("n1", "id"), Operands.value(id));
        // Pattern: a flow node n0 with an outgoing "version" edge to a version node n1; only n0's
        // name is returned, under the alias read below.
        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match("n0", PLATFORM_FLOW_NAME)
                                    .relatesTo(Direction.OUTGOING, "", "version")
                                    .vertex("n1", PLATFORM_VERSION_NAME))
                                    .where(Operators.or(flowIdCondition, versionIdCondition))
                                    .returnValue(Results.field("n0", "name").as("name"));
            
         GraphResult result = graphProvider.getGraph().query(graphStatement);
         // When several rows match, such as when the flow id is given for a flow with two
         // versions, each row carries that flow's name and the first is taken.
         return result == null || result.isEmpty() ? null : result.get("name", String.class).get(0);
    }

    /**
     * The name filter applies to the flow node (n0). The result is the id of the version node (n1)
     * reached through the "currentSaved" edge.
     */
    @Override
    public String getCurrentSavedId(String name) {
        
        GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match("n0", PLATFORM_FLOW_NAME)
                .relatesTo(Direction.OUTGOING, "", "currentSaved")
                .vertex("n1", PLATFORM_VERSION_NAME))
                .where(Operators.eq(Operands.field("n0", "name"), Operands.value(name)))
                .returnValue(Results.field("n1", "id").as("id"));

        // Same shape as above, but the edge type is currentSaved and the column is the version's
        // id; the first row is taken.
        GraphResult result = graphProvider.getGraph().query(graphStatement);
        return result == null || result.isEmpty() ? null : result.get("id", String.class).get(0);
    }
}
