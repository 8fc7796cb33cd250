/*
 * Links and unlinks a report template vertex and a dataflow report vertex in the graph through a
 * relationship named reportType. Both operations build a graph statement from the injected
 * provider's statement builder and run it on the provider's graph, so setGraphProvider must be
 * called before persist or delete.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.report;

import com.pb.spectrum.api.metadata.report.DataflowReportInfo;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.persistence.api.report.DataflowReportMetadataPersistenceManager;

public class Neo4JDataflowReportMetadataPersistenceManager implements DataflowReportMetadataPersistenceManager {
	private GraphProvider graphProvider;

	public void setGraphProvider(GraphProvider graphProvider) {
		this.graphProvider = graphProvider;
	}

	@Override
	public void persist(DataflowReportInfo reportInfo) {
		// Merge the reportType relationship so that repeated calls leave only a single relationship of reportType
		// between a report template and a dataflow report.
		GraphStatementBuilder graphStatementBuilder = graphProvider.getGraphStatementBuilder();
		// The merge works on the two vertices the matches bind: n0 is found by the template name
		// and n1 by the report id. Example: template name T and report id R produce a single
		// reportType edge running from T to R.
		GraphStatement graphStatement = graphStatementBuilder.match(Criteria
				.match("n0", "platform_ReportTemplate")
				.vertexProperties(Property.eq("id", reportInfo.getReportTemplateName()))).match(Criteria
				.match("n1", "platform_DataflowReport")
				.vertexProperties(Property.eq("id", reportInfo.getId())))
				.with(Results.alias("n0"), Results.alias("n1"))
				.merge("n0", "reportType", "n1");

		graphProvider.getGraph().execute(graphStatement);
	}

	@Override
	public void delete(DataflowReportInfo reportInfo) {
		GraphStatementBuilder graphStatementBuilder = graphProvider.getGraphStatementBuilder();
		// The match follows an incoming reportType relationship from the report to a template
		// vertex n2. Only that relationship, aliased n1, is deleted, so the report and template
		// vertices both stay in the graph.
		GraphStatement graphStatement = graphStatementBuilder.match(Criteria
				.match("n0", "platform_DataflowReport")
				.vertexProperties(Property.eq("id", reportInfo.getId()))
				.relatesTo(Direction.INCOMING, "n1", "reportType")
				.vertex("n2", "platform_ReportTemplate"))
				.with(Results.alias("n1"))
				.delete(false, Results.alias("n1"));

		graphProvider.getGraph().execute(graphStatement);
	}
}
