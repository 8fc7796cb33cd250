/*
 * A resource connection node that holds an id, a name, a read-only flag, the connection's type and
 * a list of option entries. The options arrive as a map and are turned into OptionValue entries in
 * the constructor.
 */
package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A named resource connection with its options. Mapped to the same label as the stored connection,
 * so relationships can be made to it.
 */
@NodeEntity(name = "ResourceConnection")
public class ResourceConnectionDefinition {

    @Id
    private String id;

    private String name;

    /**
     * A Boolean object rather than a primitive, so null can be kept apart from false.
     */
    private Boolean readOnly;

    /**
     * The type and the options are declared transient, so Java serialization leaves them out.
     */
    private transient ResourceConnectionType resourceConnectionType;

    private transient List<OptionValue> options = new ArrayList<>();

    public ResourceConnectionDefinition(String id, String name, Boolean readOnly, ResourceConnectionType type,
            Map<String, String> options) {
        this.id = id;
        this.name = name;
        this.readOnly = readOnly;
        this.resourceConnectionType = type;
        // A null map leaves the options list empty rather than null.
        if (options != null) {
            // Entries are added in the iteration order of the map that was passed in, so their
            // order in the list follows that map.
            options.forEach((key, value) -> this.options.add(new OptionValue(key, value)));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public ResourceConnectionType getResourceConnectionType() {
        return resourceConnectionType;
    }

    public List<OptionValue> getOptions() {
        return options;
    }

    /**
     * One connection option and its value.
     */
    public static class OptionValue {

        /**
         * An option's name and value are final, so an entry cannot change after it is created.
         */
        private final String name;

        private final String value;

        public OptionValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
