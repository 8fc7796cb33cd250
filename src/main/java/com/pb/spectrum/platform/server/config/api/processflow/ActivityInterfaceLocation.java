/*
 * Base for a named input or output location of a process flow activity. It serves ActivityLocation
 * by returning its name and the embedded DataSourceInterfaceLocation. resetLocationId re-keys that
 * embedded location in place.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.g1.dcg.activity.ActivityLocation;
import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Relationship;

import java.util.UUID;

/**
 * Base of an activity's input and output locations, owning its data-source location.
 */
@NodeEntity(name = "ActivityInterfaceLocation")
public abstract class ActivityInterfaceLocation implements ActivityLocation {

    @Id
    private String id;

    private String name;

    /**
     * Declared EMBEDDED, so the data-source location is handled as part of this node rather than
     * as a separate shared one.
     */
    @Relationship(name = "location", lifecycle = Relationship.Lifecycle.EMBEDDED)
    private DataSourceInterfaceLocation location;

    protected ActivityInterfaceLocation() {
    }

    protected ActivityInterfaceLocation(String name, DataSourceInterfaceLocation location) {
        this.name = name;
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataSourceInterfaceLocation getLocation() {
        return location;
    }

    /**
     * Gives the data-source location, if any, a fresh random id.
     */
    public void resetLocationId() {
        // A location built without a data source is left untouched instead of failing on null.
        // Each call sets a new random UUID string, so two calls give two different ids.
        if (location != null) {
            location.setId(UUID.randomUUID().toString());
        }
    }
}
