/*
 * Records which files process flow activities read or write, as ActivityFileItem nodes keyed by
 * absolute file path. save and delete walk an activity's input and output locations and handle
 * only stream locations, whose URL path is decoded into a file path. save creates the file item if
 * it is missing and links it to the activity's definition and to a file server connection. delete
 * removes only the activity link. Both then delete every file item left without a
 * fromActivityFileItem relationship.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow;

import com.g1.dcg.activity.ActivityLocation;
import com.pb.spectrum.api.metadata.activity.ProcessFlowActivityInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.persistence.api.connection.ResourceConnectionPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.api.processflow.JobActivityDataSourcePersistenceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class Neo4jJobActivityDataSourcePersistenceManager implements JobActivityDataSourcePersistenceManager {

    private static final Logger logger = LoggerFactory.getLogger(JobActivityDataSourcePersistenceManager.class);

    private EntityManager entityManager;
    private RelationshipManager relationshipManager;
    private GraphProvider graphProvider;
    private ResourceConnectionPersistenceManager resourceConnectionPersistenceManager;

    /**
     * Connection cached by getConnection on first use and reused by every later save.
     */
    private ResourceConnectionDefinition resourceConnectionDefinition;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }

    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }

    public void setResourceConnectionPersistenceManager(ResourceConnectionPersistenceManager resourceConnectionPersistenceManager) {
        this.resourceConnectionPersistenceManager = resourceConnectionPersistenceManager;
    }

    @Transactional
    public void initialize() {
        // Registers the type that save and remove look up by file path.
        entityManager.registerEntity(ActivityFileItem.class);
    }

    @Transactional
    public void save(ProcessFlowActivityInfo config) {
        logger.debug("Persist :" + config.getId());
        // Any exception is caught and logged below, so it never leaves the method and callers see
        // a normal return.
        try {
            for (ActivityLocation activityLocation : config.getInputLocations()) {
                save(activityLocation, config);
            }

            for (ActivityLocation activityLocation : config.getOutputLocations()) {
                save(activityLocation, config);
            }
            // Runs once, after both loops, and removes any file item that no longer has an
            // activity link.
            cleanUp();
        } catch (Exception e) {
            logger.error("Error persist activity metadata", e);
        }
    }

    @Transactional
    public void delete(ProcessFlowActivityInfo config) {
        logger.debug("Remove :" + config.getId());
        try {
            for (ActivityLocation activityLocation : config.getInputLocations()) {
                remove(activityLocation, config);
            }

            for (ActivityLocation activityLocation : config.getOutputLocations()) {
                remove(activityLocation, config);
            }
            // After the links are removed, file items that no activity references any more are
            // deleted here.
            cleanUp();
        } catch (Exception e) {
            logger.error("Error persist activity metadata", e);
        }
    }

    private void save(ActivityLocation activityLocation, ProcessFlowActivityInfo config) throws MalformedURLException, UnsupportedEncodingException {
        // Locations that are not a StreamDataSourceLocation, including null ones, are skipped.
        if (activityLocation.getLocation() != null && activityLocation.getLocation() instanceof StreamDataSourceLocation) {

            StreamDataSourceLocation location = (StreamDataSourceLocation) activityLocation.getLocation();
            // The URL path is decoded as UTF-8 before becoming a File. For example,
            // "/data/my%20file.csv" becomes "/data/my file.csv", named "my file.csv"; URLDecoder
            // also turns '+' into a space.
            File file = new File(URLDecoder.decode(location.url().getPath(), "UTF-8"));
            String filePath = file.getAbsolutePath();
            String fileName = file.getName();

            // The absolute path is the identifier, so activities that use the same file share one
            // item.
            ActivityFileItem activityFileItem = entityManager.find(ActivityFileItem.class, filePath);

            if (activityFileItem == null) {
                activityFileItem = new ActivityFileItem(filePath, fileName, activityLocation.getName());
                // Keeps the instance returned by persist for the relationships below.
                activityFileItem = entityManager.persist(activityFileItem);
            }

            //Persist in relationship ActivityFileItem with ProcessFlowActivityDefinition
            ProcessFlowActivityDefinition processFlowActivityDefinition=entityManager
                    .find(ProcessFlowActivityDefinition.class,config.getId());
            // The links are made on every save, whether the file item was new or already existed.
            relationshipManager.relate(processFlowActivityDefinition,"fromActivityFileItem",activityFileItem);
            // Every file item is also linked to the one connection that getConnection looks up by
            // name.
            relationshipManager.relate(getConnection(), "dataSourceConnection", activityFileItem);

        }

    }

    private void remove(ActivityLocation activityLocation, ProcessFlowActivityInfo config) throws MalformedURLException, UnsupportedEncodingException {
        if (activityLocation.getLocation() != null && activityLocation.getLocation() instanceof StreamDataSourceLocation) {

            StreamDataSourceLocation location = (StreamDataSourceLocation) activityLocation.getLocation();
            // The path must be derived exactly as save derives it, or the lookup misses the stored
            // item.
            String filePath =  new File(URLDecoder.decode(location.url().getPath(), "UTF-8")).getAbsolutePath();

            ActivityFileItem activityFileItem = entityManager.find(ActivityFileItem.class, filePath);
            ProcessFlowActivityDefinition processFlowActivityDefinition = entityManager
                    .find(ProcessFlowActivityDefinition.class, config.getId());

            // If either side is missing there is nothing to unlink. The dataSourceConnection link
            // stays, because cleanUp checks only fromActivityFileItem.
            if (activityFileItem != null && processFlowActivityDefinition != null) {
                relationshipManager.unrelate(processFlowActivityDefinition,
                        "fromActivityFileItem", activityFileItem);
            }

        }
    }

    private void cleanUp(){
        //Remove all activityFileItem without relationship
        String activityFileItemAlias = "platform_ActivityFileItem";
        // The string serves as both match alias and node label. The statement deletes every such
        // node with no fromActivityFileItem relationship in either direction.
        GraphStatement delete = graphProvider
                .getGraphStatementBuilder()
                .match(Criteria.match(activityFileItemAlias, activityFileItemAlias))
                .where(Operators.not(Operators.hasRelationship(Operands.alias(activityFileItemAlias), "fromActivityFileItem", Direction.BOTH)))
                .delete(true,Results.alias(activityFileItemAlias));
        graphProvider.getGraph().execute(delete);
    }

    private ResourceConnectionDefinition getConnection() {
        // Only a null value triggers the lookup, so if no connection has that name the lookup
        // repeats on each call.
        if (resourceConnectionDefinition == null) {
            resourceConnectionDefinition = resourceConnectionPersistenceManager.findByName("pb.fileservers.file.name");
        }
        return resourceConnectionDefinition;
    }

}
