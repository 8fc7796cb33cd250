/*
 * Checks that report templates are saved under their id and can be found by id, filtered by type,
 * deleted and counted. The type given to the constructor ("pdf", "xls") is what findAllByType
 * matches on.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pb.spectrum.platform.server.common.IterableUtil;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

class Neo4jReportConfigurationPersistenceManagerTest extends GraphTestSupport {

    @Test
    void savesFindsByTypeAndDeletesTemplates() {
        Neo4jReportConfigurationPersistenceManager manager = new Neo4jReportConfigurationPersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();

        manager.save(new ReportTemplateDefinition("summary", "pdf"));
        manager.save(new ReportTemplateDefinition("detail", "pdf"));
        manager.save(new ReportTemplateDefinition("sheet", "xls"));

        assertEquals("xls", manager.findById("sheet").getType());
        // The ids are sorted before comparing, so this assertion does not depend on the order in
        // which findAllByType returns templates.
        assertEquals(List.of("detail", "summary"), IterableUtil.asList(manager.findAllByType("pdf")).stream()
                .map(ReportTemplateDefinition::getId).sorted().toList());
        // A type with no templates gives an empty Iterable, not null, so asList and size work.
        assertEquals(0, IterableUtil.asList(manager.findAllByType("csv")).size());

        manager.deleteById("summary");
        assertNull(manager.findById("summary"));
        // Three saved minus "summary" leaves 2, so deleteById removes only that one template.
        assertEquals(2, manager.count());
    }
}
