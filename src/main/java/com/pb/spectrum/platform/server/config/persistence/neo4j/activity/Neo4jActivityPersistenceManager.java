/*
 * Persists activity type definitions as platform_Activity graph nodes by extending the generic
 * graph CRUD support, and keeps links between an activity and dataflow version nodes. save
 * resolves a missing id by activity name before delegating to the base save, so saving an id-less
 * definition whose name already exists reuses that node's id. Deletion and lookup by name go
 * through the base class's select and delete helpers, while the link methods build raw graph
 * statements through the GraphProvider. Both setters must be called before save, and
 * setGraphProvider before the link methods.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.activity;

import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Edge;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.activity.ActivityTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.api.activity.ActivityPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class Neo4jActivityPersistenceManager extends GraphCrudPersistenceManagerSupport<ActivityTypeDefinition, String>
        implements ActivityPersistenceManager
{

    private static final Logger logger = LoggerFactory.getLogger(Neo4jActivityPersistenceManager.class);
    /**
     * Label matched by the raw statements built in this class.
     */
    private static final String ACTIVITY_LABEL = "platform_Activity";

    /**
     * Alias for the activity node in every statement built here.
     */
    private static final String ALIAS0 = "n0";

    private static final String NAME = "name";
    private static final String ID = "id";

    /**
     * Used by all the graph statements; the link methods also take their statement builder from
     * it.
     */
    private GraphProvider graphProvider;
    /**
     * Used only by save; the link methods get a builder from graphProvider instead.
     */
    private GraphStatementBuilder graphStatementBuilder;

    protected Neo4jActivityPersistenceManager()
    {
        // Hands the entity class to the base support so it can map and query
        // ActivityTypeDefinition nodes.
        super(ActivityTypeDefinition.class);
    }

    public void setGraphProvider(GraphProvider graphProvider)
    {
        this.graphProvider = graphProvider;
    }

    public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder)
    {
        this.graphStatementBuilder = graphStatementBuilder;
    }

    // Reuses the id of an existing activity with the same name, otherwise assigns a new one.
    @Override
    @Transactional
    public ActivityTypeDefinition save(ActivityTypeDefinition activityTypeDefinition)
    {
        // Only definitions without an id are resolved; an id set by the caller is kept and passed
        // straight to the base save.
        if (activityTypeDefinition.getId() == null) {
            GraphStatement graphStatement = graphStatementBuilder.match(
                    Criteria.match(ALIAS0, ACTIVITY_LABEL)
            ).where(
                    Operators.eq(Operands.field(ALIAS0, NAME), Operands.value(activityTypeDefinition.getName()))
            ).returnValue(
                    Results.field(ALIAS0, ID).as(ID)
            );

            // The query returns the id of any activity node whose name equals the definition's
            // name.
            GraphResult result = graphProvider.getGraph().query(graphStatement);
            if (!result.isEmpty()) {
                // getOne reads a single id from the result and assigns it, so the base save writes
                // to that node.
                String id = result.getOne(ID, String.class);
                activityTypeDefinition.setId(id);
            } else {
                // No node has this name, so a random UUID string, 36 characters in 8-4-4-4-12 hex
                // form, becomes the id.
                activityTypeDefinition.setId(UUID.randomUUID().toString());
            }
        }
        return super.save(activityTypeDefinition);
    }

    @Override
    @Transactional
    public void delete(String activityName)
    {
        // A null name is rejected before any delete statement is built.
        if (activityName == null)
            throw new IllegalArgumentException("activityName cannot null");

        // The name goes in as a bound parameter at the bind marker rather than being written into
        // the statement text.
        Delete d = createDelete()
                .where(StatementBuilder.eq(NAME, StatementBuilder.bindMarker()))
                .addParameter(activityName);

        delete(d);
    }

    @Override
    @Transactional
    public ActivityTypeDefinition findByName(String activityName)
    {
        // Same null check as delete, applied before the base lookup runs.
        if (activityName == null)
            throw new IllegalArgumentException("activityName cannot null");

        // Base-class lookup of a single definition by its name property.
        return findByProperty(NAME, activityName);
    }

    @Override
    public void removeRelationshipActivityDataflowVersion(String activityName)
    {
        logger.debug("Remove activity links to exposed dataflow: {}", activityName);
        Graph graph = graphProvider.getGraph();
        // Matches edges of type activityDataflow or dataflowActivity, in either direction, between
        // the named activity and any platform_DataflowVersion node, and returns the edges bound to
        // n1.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
                .match(Criteria.match(ALIAS0, ACTIVITY_LABEL)
                        .vertexProperties(Property.eq(NAME, activityName))
                        .relatesTo(Direction.BOTH, "n1", "activityDataflow", "dataflowActivity")
                        .vertex("n2", "platform_DataflowVersion")
                )
                .with(Results.alias("n1"))
                .returnValue(Results.alias("n1"));

        GraphResult result = graph.execute(graphStatement);
        // An empty result means the activity has no such links, so there is nothing to remove.
        if (result.isEmpty())
            return;

        List<Edge> edges = result.get("n1", Edge.class);
        // Each matched edge is removed one by one through the Graph; because the match covers both
        // edge types, links added in either direction are cleared.
        for (Edge e : edges) {
            graph.remove(e);
        }

    }

    @Override
    public void addRelationshipActivityDataflowVersion(String activityName, String jobVersionId)
    {
        logger.debug("Adding activity link to exposed dataflow: {}", activityName);
        Graph graph = graphProvider.getGraph();
        // Links the activity named activityName to the dataflow version whose id is jobVersionId
        // with an activityDataflow edge from activity to dataflow.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
                .match(Criteria.match(ALIAS0, ACTIVITY_LABEL)
                        .vertexProperties(Property.eq(NAME, activityName)))
                .match(Criteria.match("n3", "platform_DataflowVersion")
                        .vertexProperties(Property.eq(ID, jobVersionId)))
                .with(Results.alias(ALIAS0), Results.alias("n3"))
                .merge(ALIAS0, "activityDataflow", "n3");

        graph.execute(graphStatement);

        logger.debug("Adding activity link from exposed dataflow: {}", activityName);
        // A second statement repeats the same matches and adds the reverse dataflowActivity edge,
        // so the pair can be followed from either node.
        graphStatement = graphProvider.getGraphStatementBuilder()
                .match(Criteria.match(ALIAS0, ACTIVITY_LABEL)
                        .vertexProperties(Property.eq(NAME, activityName)))
                .match(Criteria.match("n3", "platform_DataflowVersion")
                        .vertexProperties(Property.eq(ID, jobVersionId)))
                .with(Results.alias(ALIAS0), Results.alias("n3"))
                .merge("n3", "dataflowActivity", ALIAS0);
        graph.execute(graphStatement);
    }

}
