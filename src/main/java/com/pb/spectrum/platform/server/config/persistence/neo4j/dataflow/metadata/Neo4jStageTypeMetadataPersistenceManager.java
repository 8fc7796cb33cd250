/*
 * Maintains the stage-type edges between one Stage vertex and dataflow stage vertices, keyed by
 * the id in a StageTypeInfo. persist merges an edge from the Stage with that id to the matching
 * dataflow stages. delete removes every such edge leaving that Stage and keeps all vertices. Both
 * methods read graphProvider, so setGraphProvider has to run first.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.metadata;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.persistence.api.stage.StageTypeInfo;
import com.pb.spectrum.platform.server.config.persistence.api.stage.StageTypeMetadataPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.DataflowPersistenceConstants;

/**
 * Neo4j persistence implementation for Type metadata (explicit entries in the graph)
 * 
 *
 */
public class Neo4jStageTypeMetadataPersistenceManager implements StageTypeMetadataPersistenceManager {

    /**
     * Null until setGraphProvider runs; persist and delete dereference it straight away.
     */
    private GraphProvider graphProvider;

    /**
     * Set the graph provider
     * 
     * @param graphProvider the graph provider
     */
    public void setGraphProvider(GraphProvider graphProvider) {
	this.graphProvider = graphProvider;
    }

    @Override
    public void persist(StageTypeInfo stageTypeInfo) {
	GraphStatementBuilder stmtBuilder = graphProvider.getGraphStatementBuilder();

	// The same id is compared with the Stage's id property and with the dataflow stage's name
	// property. For the id Parse, the Stage with id Parse is linked to every dataflow stage named
	// Parse. Nothing is linked if either side has no match.
	GraphStatement persistType = stmtBuilder
		.match(Criteria.match("n0", DataflowPersistenceConstants.STAGE_LABEL).vertexProperties(
			Property.eq("id", stageTypeInfo.getId())))
		.match(Criteria.match("n1", DataflowPersistenceConstants.DATAFLOW_STAGE_LABEL).vertexProperties(
			Property.eq("name", stageTypeInfo.getId())))
		.with(Results.alias("n0"), Results.alias("n1"))
		.merge("n0", DataflowPersistenceConstants.STAGE_TYPE, "n1");
	graphProvider.getGraph().execute(persistType);
    }

    @Override
    public void delete(StageTypeInfo stageTypeInfo) {
	// remove the stage type edges from this stage to its dataflow stages; the stage itself stays
	GraphStatement deleteTypeStatement = graphProvider.getGraphStatementBuilder()
		.match(Criteria.match("n0", DataflowPersistenceConstants.STAGE_LABEL).vertexProperties(
			Property.eq("id", stageTypeInfo.getId()))
			.relatesTo(Direction.OUTGOING, "n1", DataflowPersistenceConstants.STAGE_TYPE)
			.vertex("n2", DataflowPersistenceConstants.DATAFLOW_STAGE_LABEL))
		.with(Results.alias("n1")).delete(false, Results.alias("n1"));
	// These are the same label and direction the dataflow version manager merges, so edges it
	// created from this Stage are removed here too.
	graphProvider.getGraph().execute(deleteTypeStatement);
    }
}
