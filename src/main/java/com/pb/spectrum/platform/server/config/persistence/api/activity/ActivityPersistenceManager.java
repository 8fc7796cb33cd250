/*
 * Activity type definitions are keyed by activity name throughout: save hands back a definition,
 * the link calls take that name, and adding a link also takes a job version id.
 */
package com.pb.spectrum.platform.server.config.persistence.api.activity;

import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;

/**
 * Stores activity types and their links to dataflow versions.
 */
public interface ActivityPersistenceManager {

    ActivityTypeDefinition save(ActivityTypeDefinition activityTypeDefinition);

    void delete(String activityName);

    ActivityTypeDefinition findByName(String activityName);

    void removeRelationshipActivityDataflowVersion(String activityName);

    void addRelationshipActivityDataflowVersion(String activityName, String jobVersionId);
}
