/*
 * A report template node keyed by its id and holding a type. The no-argument constructor leaves
 * both fields null.
 */
package com.pb.spectrum.platform.server.common.reporting;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A report template, keyed by the template name.
 */
@NodeEntity(name = "ReportTemplate")
public class ReportTemplateDefinition {

    @Id
    private String id;

    private String type;

    public ReportTemplateDefinition() {
    }

    public ReportTemplateDefinition(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
