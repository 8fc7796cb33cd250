/*
 * Stores report template definitions with String ids through the shared graph CRUD support, and
 * adds a lookup by the type property.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.report;

import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.config.persistence.api.report.ReportConfigurationPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

public class Neo4jReportConfigurationPersistenceManager extends GraphCrudPersistenceManagerSupport<ReportTemplateDefinition, String> implements ReportConfigurationPersistenceManager {
	public Neo4jReportConfigurationPersistenceManager() {
		super(ReportTemplateDefinition.class);
	}

	@Override
	public Iterable<ReportTemplateDefinition> findAllByType(String type) {
		// Returns every definition whose type property equals the argument, using the inherited
		// findAllByProperty.
		return findAllByProperty("type", type);
	}
}
