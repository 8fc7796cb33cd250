/*
 * Stores a display label and a level for a log under its name; all three values are fixed once
 * built, since there are no setters.
 */
package com.pb.spectrum.platform.server.config.api.logging;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * The level of one log, keyed by the log name.
 */
@NodeEntity
public class LoggingConfiguration {

    @Id
    private String name;

    private String label;

    /**
     * The level is a free String; nothing here checks it against known level names.
     */
    private String level;

    public LoggingConfiguration() {
    }

    public LoggingConfiguration(String name, String label, String level) {
        this.name = name;
        this.label = label;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getLevel() {
        return level;
    }
}
