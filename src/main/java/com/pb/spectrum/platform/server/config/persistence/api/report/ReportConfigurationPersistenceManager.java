/*
 * Returns the report template definitions of one type as an Iterable rather than a list.
 */
package com.pb.spectrum.platform.server.config.persistence.api.report;

import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;

/**
 * Stores report template definitions.
 */
public interface ReportConfigurationPersistenceManager {

    Iterable<ReportTemplateDefinition> findAllByType(String type);
}
