/*
 * Links dataflow reports to report templates in the graph. persist merges a report-type edge from
 * the template vertex to the report vertex; the template is found by an id equal to the report's
 * template name and the report by its own id. delete removes that edge again and leaves both
 * vertices. setGraphProvider has to run before either method, since both read the provider for a
 * statement builder and the graph.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.metadata;

import com.pb.spectrum.api.metadata.report.DataflowReportInfo;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.persistence.api.report.DataflowReportMetadataPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow.DataflowPersistenceConstants;

public class Neo4jDataflowReportMetadataPersistenceManager implements DataflowReportMetadataPersistenceManager {

	/**
	 * Source of statement builders and of the graph. It stays null until setGraphProvider runs, so
	 * calling persist or delete earlier fails with a NullPointerException.
	 */
	private GraphProvider graphProvider;

	public void setGraphProvider(GraphProvider graphProvider) {
		this.graphProvider = graphProvider;
	}

	@Override
	public void persist(DataflowReportInfo dataflowReportInfo) {
		GraphStatementBuilder graphStatementBuilder = graphProvider
				.getGraphStatementBuilder();
		// Both vertices are matched before the merge. When either the template or the report is
		// absent, there is no matched pair for the merge to link.
		GraphStatement graphStatement = graphStatementBuilder
				.match(Criteria
						.match("n0",
								DataflowPersistenceConstants.REPORT_TEMPLATE_LABEL)
						.vertexProperties(
								Property.eq(
										"id",
										dataflowReportInfo
												.getReportTemplateName())))
				.match(Criteria
						.match("n1",
								DataflowPersistenceConstants.DATAFLOW_REPORT_LABEL)
						.vertexProperties(
								Property.eq("id",
										dataflowReportInfo.getId())))
				.with(Results.alias("n0"), Results.alias("n1"))
				.merge("n0", DataflowPersistenceConstants.REPORT_TYPE, "n1");

		graphProvider.getGraph().execute(graphStatement);
	}

	@Override
	public void delete(DataflowReportInfo dataflowReportInfo) {
		GraphStatementBuilder graphStatementBuilder = graphProvider
				.getGraphStatementBuilder();
		// The pattern requires a report-template vertex at the far end of the incoming edge, so
		// only report-type edges coming from a template are removed; the vertices themselves stay.
		GraphStatement graphStatement = graphStatementBuilder
				.match(Criteria
						.match("n0",
								DataflowPersistenceConstants.DATAFLOW_REPORT_LABEL)
						.vertexProperties(
								Property.eq(
										"id",
										dataflowReportInfo.getId()))
						.relatesTo(
								Direction.INCOMING,
								"n1",
								DataflowPersistenceConstants.REPORT_TYPE)
						.vertex("n2",
								DataflowPersistenceConstants.REPORT_TEMPLATE_LABEL))
				.with(Results.alias("n1"))
				.delete(false, Results.alias("n1"));

		graphProvider.getGraph().execute(graphStatement);
	}

}
