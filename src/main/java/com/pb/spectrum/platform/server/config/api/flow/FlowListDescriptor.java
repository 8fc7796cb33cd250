/*
 * Mutable row object for flow listings that carries no logic: it is filled field by field through
 * setters and read back through getters. It keeps plain strings where other flow classes use enum
 * types.
 */
package com.pb.spectrum.platform.server.config.api.flow;

import java.util.Date;

/**
 * One row of a paged flow listing.
 */
public class FlowListDescriptor {

    private String id;

    private String name;

    private String type;

    /**
     * Kept as a String rather than the EntityType enum, so any text is accepted and nothing is
     * converted here.
     */
    private String entityType;

    private String checkedOutUser;

    /**
     * Set separately from exposedVersionId and exposedVersionName; the class does not tie these
     * three values together.
     */
    private boolean exposed;

    private String exposedVersionId;

    private String exposedVersionName;

    private Date lastModifiedDate;

    /**
     * Every String and Date field starts null and exposed starts false until a setter is called.
     */
    public FlowListDescriptor() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getCheckedOutUser() {
        return checkedOutUser;
    }

    public void setCheckedOutUser(String checkedOutUser) {
        this.checkedOutUser = checkedOutUser;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public String getExposedVersionId() {
        return exposedVersionId;
    }

    public void setExposedVersionId(String exposedVersionId) {
        this.exposedVersionId = exposedVersionId;
    }

    public String getExposedVersionName() {
        return exposedVersionName;
    }

    public void setExposedVersionName(String exposedVersionName) {
        this.exposedVersionName = exposedVersionName;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * Keeps the Date reference as passed, not a copy, so later changes to that Date object show
     * through getLastModifiedDate.
     */
    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
}
