/*
 * Rebuilds the edges that tie Stage vertices to the dataflow stages of one dataflow, found by its
 * name. persist runs four statements in order. The first two remove every stage-type and
 * stage-type-dataflow edge pointing at dataflow stages of any version of that dataflow. The last
 * two merge fresh edges for the exposed or current-saved versions only, matching each Stage to
 * dataflow stages by name. delete does nothing and leaves those edges in place, and
 * setGraphProvider has to run before persist.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.metadata;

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
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInfo;
import com.pb.spectrum.platform.server.config.persistence.api.dataflow.DataflowVersionMetadataPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.DataflowPersistenceConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the Dataflow metadata information pertaining to the versions of a Dataflow
 * 
 *
 */
public class Neo4jDataflowVersionMetadataPersistenceManager implements DataflowVersionMetadataPersistenceManager {

    private static final Logger logger = LoggerFactory.getLogger(Neo4jDataflowVersionMetadataPersistenceManager.class);
    /**
     * Null until setGraphProvider runs; persist dereferences it straight away.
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

    /**
     * Not supported
     * 
     * @param dataflowInfo Unused
     */
    @Override
    public void delete(DataflowInfo dataflowInfo) {
	// NO-OP
    }

    /**
     * Persists the version metadata information on the Dataflow.
     * 
     * @param dataflowInfo the dataflow info
     */
    @Override
    public void persist(DataflowInfo dataflowInfo) {
	logger.debug("Persisting dataflow version: {}", dataflowInfo);

	// One builder and one graph serve all four statements below, and each statement is executed
	// before the next is built. The removals run first so that the merges start from a dataflow
	// with no type edges left over from older versions.
	GraphStatementBuilder stmtBuilder = graphProvider.getGraphStatementBuilder();
	Graph graph = graphProvider.getGraph();

	// Length.any() lets the path cross any number of stage and child-dataflow edges, so dataflow
	// stages inside nested child dataflows are reached as well as those directly under a version.
	// Only the edges coming from a Stage vertex are deleted; the vertices are kept.
	GraphStatement removalStatement = stmtBuilder
		/**
		 * Remove the stage type edges pointing at the dataflow stages of every version of the dataflow
		 */
		.match(Criteria.match("n0", "platform_Dataflow")
			.vertexProperties(Property.eq("name", dataflowInfo.getName()))
			.relatesTo(Direction.OUTGOING, "n1", "version")
			.vertex("n2", DataflowPersistenceConstants.DATAFLOW_VERSION_LABEL)
			.relatesTo(Direction.OUTGOING, "n3", Length.any(),
				DataflowPersistenceConstants.STAGE, 
				DataflowPersistenceConstants.CHILD_DATAFLOW)
			.vertex("n4", DataflowPersistenceConstants.DATAFLOW_STAGE_LABEL)
			.relatesTo(Direction.INCOMING, "n5", DataflowPersistenceConstants.STAGE_TYPE)
			.vertex("n6", DataflowPersistenceConstants.STAGE_LABEL))
		.with(Results.alias("n5"))
		.delete(false, Results.alias("n5"));
	graph.execute(removalStatement);

	// Same pattern as the first removal, applied to stage-type-dataflow edges. Both kinds must be
	// cleared because the two merges below recreate both kinds.
	removalStatement = stmtBuilder
		.match(Criteria.match("n0", "platform_Dataflow")
			.vertexProperties(Property.eq("name", dataflowInfo.getName()))
			.relatesTo(Direction.OUTGOING, "n1", "version")
			.vertex("n2", DataflowPersistenceConstants.DATAFLOW_VERSION_LABEL)
			.relatesTo(Direction.OUTGOING, "n3", Length.any(),
				DataflowPersistenceConstants.STAGE, 
				DataflowPersistenceConstants.CHILD_DATAFLOW)
			.vertex("n4", DataflowPersistenceConstants.DATAFLOW_STAGE_LABEL)
			.relatesTo(Direction.INCOMING, "n5", DataflowPersistenceConstants.STAGE_TYPE_DATAFLOW)
			.vertex("n6", DataflowPersistenceConstants.STAGE_LABEL))
		.with(Results.alias("n5"))
		.delete(false, Results.alias("n5"));
	graph.execute(removalStatement);
	
	// The Stage side has no filter, so every Stage whose name equals a reached dataflow stage's
	// stage-name property gets a stage-type edge. For example, if the exposed version holds a
	// dataflow stage with stage name Parse and a child dataflow below it holds another, a Stage
	// named Parse ends up linked to both. Only versions reached through exposed or current-saved
	// edges count here, whereas the removals matched through version edges.
	GraphStatement createsStatement = stmtBuilder
		.match(Criteria.match("n0", DataflowPersistenceConstants.STAGE_LABEL))
		.match(Criteria.match("n1", "platform_Dataflow")
			.vertexProperties(Property.eq("name", dataflowInfo.getName()))
			.relatesTo(Direction.OUTGOING, "n2", "exposed",
					"currentSaved")
			.vertex("n3", DataflowPersistenceConstants.DATAFLOW_VERSION_LABEL)
			.relatesTo(Direction.OUTGOING, "n4", Length.any(),
					DataflowPersistenceConstants.STAGE,
					DataflowPersistenceConstants.CHILD_DATAFLOW)
			.vertex("n5", DataflowPersistenceConstants.DATAFLOW_STAGE_LABEL))
		.where(Operators.eq(Operands.field("n0", "name"), 
				Operands.field("n5", DataflowPersistenceConstants.STAGE_NAME)))
		.with(Results.alias("n0"), Results.alias("n5"))
		.merge("n0", DataflowPersistenceConstants.STAGE_TYPE, "n5");
	graph.execute(createsStatement);
	
	// The Stage side is limited to Stages with an outgoing stage-dataflow edge to a dataflow
	// version. Such a Stage was not excluded from the statement above, so it receives both a
	// stage-type and a stage-type-dataflow edge.
	createsStatement = stmtBuilder
			/**
			 * Match the stage which is dataflow
			 */
			.match(Criteria.match("n0", DataflowPersistenceConstants.STAGE_LABEL)
					.relatesTo(Direction.OUTGOING, "n6", DataflowPersistenceConstants.STAGE_DATAFLOW)
					.vertex("n7", DataflowPersistenceConstants.DATAFLOW_VERSION_LABEL))
			.match(Criteria.match("n1", "platform_Dataflow")
				.vertexProperties(Property.eq("name", dataflowInfo.getName()))
				.relatesTo(Direction.OUTGOING, "n2", "exposed",
						"currentSaved")
				.vertex("n3", DataflowPersistenceConstants.DATAFLOW_VERSION_LABEL)
				.relatesTo(Direction.OUTGOING, "n4", Length.any(),
						DataflowPersistenceConstants.STAGE,
						DataflowPersistenceConstants.CHILD_DATAFLOW)
				.vertex("n5", DataflowPersistenceConstants.DATAFLOW_STAGE_LABEL))
			.where(Operators.eq(Operands.field("n0", "name"), 
					Operands.field("n5", DataflowPersistenceConstants.STAGE_NAME)))
			.with(Results.alias("n0"), Results.alias("n5"))
			.merge("n0", DataflowPersistenceConstants.STAGE_TYPE_DATAFLOW, "n5");
		graph.execute(createsStatement);
    }
}
