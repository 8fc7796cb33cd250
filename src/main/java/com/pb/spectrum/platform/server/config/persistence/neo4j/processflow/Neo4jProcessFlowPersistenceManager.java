/*
 * Stores process flows and their versions in a graph. A platform_ProcessFlow vertex, found by
 * name, points through "version", "currentSaved" and "exposed" edges to
 * platform_ProcessFlowVersion vertices, and through a "checkedOut" edge to a platform_UserAccount.
 * Entities are read and written through the EntityManager, and edges through the
 * RelationshipManager or through statements built with the GraphProvider's statement builder.
 * Several lists come from named graph procedures. Whenever a version is persisted, exposed or
 * removed, metadata persisters from the MetadataPersisterProvider are told about the flow and its
 * activities. The four setters must be called and initialize run before the other methods are
 * used.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.processflow;

import static com.pb.spectrum.api.persistence.graph.query.Criteria.match;
import static com.pb.spectrum.api.persistence.graph.query.Property.eq;
import static com.pb.spectrum.api.persistence.graph.query.Results.alias;

import com.g1.dcg.activity.TemplateConfig;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.metadata.activity.ProcessFlowActivityInfo;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.config.api.exposure.ExposedEntityDescriptor;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ConcreteActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.DataSourceInterfaceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.JdbcDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowDescriptor;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowInfo;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.RefActivityLocation;
import com.pb.spectrum.platform.server.config.api.processflow.StreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.TempStreamDataSourceLocation;
import com.pb.spectrum.platform.server.config.api.processflow.TemplateConfigImpl;
import com.pb.spectrum.platform.server.config.api.versioning.VersionDescriptor;
import com.pb.spectrum.platform.server.config.persistence.api.processflow.ProcessFlowPersistenceException;
import com.pb.spectrum.platform.server.config.persistence.api.processflow.ProcessFlowPersistenceManager;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class Neo4jProcessFlowPersistenceManager implements ProcessFlowPersistenceManager {
    private static final Logger logger = LoggerFactory.getLogger(Neo4jProcessFlowPersistenceManager.class);
    /**
     * Result alias under which doSaveCurrent reads the id of the version the currentSaved edge
     * points to.
     */
    private static final String PROCESS_FLOW_VERSION_ID = "processFlowVersionId";
    /**
     * Parameter name under which the loadCurrentSavedDescriptor procedure receives the flow name.
     */
    private static final String PROCESS_FLOW_NAME = "processFlowName";
    /**
     * Alias for the count column in the existence and edge-count queries; the results are read
     * back under it as a Long.
     */
    private static final String COUNT = "count";
    /**
     * Collaborators injected through the setters below. None is checked for null, so a missing one
     * shows up as a NullPointerException at its first use.
     */
    private EntityManager entityManager;
    private RelationshipManager relationshipManager;
    private GraphProvider graphProvider;
    private MetadataPersisterProvider metadataPersisterProvider;
    
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }
    
    public void setRelationshipManager(RelationshipManager relationshipManager) {
        this.relationshipManager = relationshipManager;
    }
    
    public void setGraphProvider(GraphProvider graphProvider) {
        this.graphProvider = graphProvider;
    }
    
    public void setMetadataPersisterProvider(MetadataPersisterProvider metadataPersisterProvider) {
        this.metadataPersisterProvider = metadataPersisterProvider;
    }
    
    
    /**
     * Registers the ten entity classes this manager reads and writes, including the location
     * subclasses. It has to run after setEntityManager and before any load, save or query that
     * maps these types.
     */
    public void initialize() {
        entityManager.registerEntity(DataSourceInterfaceLocation.class);
        entityManager.registerEntity(JdbcDataSourceLocation.class);
        entityManager.registerEntity(StreamDataSourceLocation.class);
        entityManager.registerEntity(TempStreamDataSourceLocation.class);
        entityManager.registerEntity(ActivityInterfaceLocation.class);
        entityManager.registerEntity(ConcreteActivityLocation.class);
        entityManager.registerEntity(RefActivityLocation.class);
        entityManager.registerEntity(ProcessFlowActivityDefinition.class);
        entityManager.registerEntity(ProcessFlowDefinition.class);
        entityManager.registerEntity(ProcessFlowVersionDefinition.class);
    }
    
    @Transactional
    public boolean exists(String processFlowName) {
        if(processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }
        
        // Counts flow vertices with the given name. The code takes the first row without checking,
        // so it relies on the count query returning one row with 0 in it for an unknown name.
        GraphStatement existsMatch = graphProvider.getGraphStatementBuilder()
            .match(match("n0", "platform_ProcessFlow")
                .vertexProperties(eq("name", processFlowName)))
            .returnValue(
                Results.count().as(COUNT)
            );
        
        Graph graph = graphProvider.getGraph();
        GraphAggregateResult result = graph.aggregateQuery(existsMatch);

        Map<String, Object> results = result.iterator().next();
        // The count arrives as a boxed Long under COUNT. A name matched by two vertices gives 2
        // and still returns true.
        long count = (Long) results.get(COUNT);
        
        return count > 0;
    }
    
    @Transactional
    public ProcessFlowDefinition load(String processFlowName) {
        // Returns null if the process flow is not found
        
        if(processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }
        
        // Selects definitions by name, with the bind marker filled by addParameter. If more than
        // one matches, only the first in result order is returned.
        Select select = entityManager.createStatementBuilder()
            .select(ProcessFlowDefinition.class)
            .where(StatementBuilder.eq("name", StatementBuilder.bindMarker()))
            .addParameter(processFlowName);
        
        Query<ProcessFlowDefinition> query = entityManager.createQuery(select);
        
        List<ProcessFlowDefinition> definitions = query.execute().asList();
        
        return (definitions != null && definitions.size() > 0) ? definitions.get(0) : null; 
    }
    
    @Transactional
    public String save(ProcessFlowDefinition processFlowDefinition) {

        if(processFlowDefinition == null) {
            throw new IllegalArgumentException("processFlowDefinition cannot be null");
        }
        if(processFlowDefinition.getName() == null) {
            throw new IllegalArgumentException("processFlowDefinition.name cannot be null");
        }

        // Looks the name up first so a definition saved without an id is merged onto the stored
        // one. For example, a caller passing name "A" with a null id gets the id already stored
        // for "A", while a different non-null id for "A" is rejected.
        ProcessFlowDefinition existingProcessFlowDefinition = load(processFlowDefinition.getName());
        if (existingProcessFlowDefinition != null) {
            // handle id
            if (processFlowDefinition.getId() != null && !processFlowDefinition.getId().equals(existingProcessFlowDefinition.getId())) {
                throw new ProcessFlowPersistenceException("Process flow already exists with id [" + existingProcessFlowDefinition.getId() + "]: " + processFlowDefinition.getName());
            } else {
                processFlowDefinition.setId(existingProcessFlowDefinition.getId());
            }
        }
        
        // Returns the id of the entity that persist hands back rather than of the argument, so any
        // id set while persisting is what the caller sees.
        return entityManager.persist(processFlowDefinition).getId();
    }
    
    @Transactional
    public ProcessFlowVersionDefinition loadCurrent(String processFlowName) {
        // Retrieves the most recently saved process flow - this might be a different version than what is exposed
        // Returns null if the process flow is not found

        if(processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        // Follows the flow's outgoing currentSaved edge by name, then loads that version by id in
        // a second step.
        String currentVersionId = findVersionId(processFlowName, "currentSaved");
        if(currentVersionId == null) {
            return null;
        }
        return entityManager.find(ProcessFlowVersionDefinition.class, currentVersionId);
    }
    
    @Transactional
    public ProcessFlowDescriptor loadCurrentDescriptor(String processFlowName) {
        
        if(processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }
        
        // Delegates to a named graph procedure, passing the flow name under PROCESS_FLOW_NAME, and
        // maps the rows onto ProcessFlowDescriptor. getOne decides what an empty result yields.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .call("spectrum.processflow.loadCurrentSavedDescriptor", 
                Parameter.eq(PROCESS_FLOW_NAME, processFlowName));
            
        Query<ProcessFlowDescriptor> query = entityManager.createQuery(graphStatement, ProcessFlowDescriptor.class);
        return query.execute().getOne();
    }
    
    @Transactional
    public void saveCurrent(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        // All the work, including the null check, happens in doSaveCurrent.
        doSaveCurrent(processFlowVersionDefinition);
    }
    
    @Override
    @Transactional
    public ProcessFlowVersionDefinition loadVersion(String versionId) {
        // Retrieves a specific version
        // Returns null if the process flow is not found

        if(versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }

        return entityManager.find(ProcessFlowVersionDefinition.class, versionId);
    }

    @Override
    @Transactional
    public String addVersion(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        if(processFlowVersionDefinition == null) {
            throw new IllegalArgumentException("version cannot be null");
        }
        
        // doAddVersion replaces every id in the argument before persisting. The returned id is
        // therefore a fresh one, not any id the caller passed in, and the caller's object is
        // changed in place.
        doAddVersion(processFlowVersionDefinition);
        
        return processFlowVersionDefinition.getId();
    }
    
    @Transactional
    public void removeVersion(String versionId) {
        if(versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }
        
        // Counts flow vertices that point at this version through an exposed or currentSaved edge.
        // Any such edge blocks removal here; remove(name), by contrast, deletes all versions
        // without this check.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
                .match(match("n0", "platform_ProcessFlowVersion")
                    .vertexProperties(eq("id", versionId))
                    .relatesTo(Direction.INCOMING, "n2", "exposed", "currentSaved")
                    .vertex("n1", "platform_ProcessFlow"))
                .returnValue(
                    Results.count().as(COUNT)
                );
            GraphResult result = graphProvider.getGraph().query(graphStatement);
            if(result.getOne(COUNT, Long.class) > 0) {
                throw new ProcessFlowPersistenceException("Cannot remove exposed or current saved version");
            }
            
            ProcessFlowVersionDefinition processFlowVersionDefinition = loadVersion(versionId);
            // An unknown id leaves nothing to remove.
            if(processFlowVersionDefinition == null) {
                return;
            }
            // The exposed flag passed on records whether this id equals the one the flow's exposed
            // edge points to. Persisters receive it inside the ProcessFlowInfo they are asked to
            // remove.
            String exposedVersionId = findVersionId(processFlowVersionDefinition.getName(), "exposed");
            
            doRemoveProcessFlowVersion(processFlowVersionDefinition, versionId.equals(exposedVersionId));
    }
    
    @Transactional
    public boolean isVersionExposed(String versionId) {
        if(versionId == null) {
            throw new IllegalArgumentException("versionId cannot be null");
        }
        
        // Same count as in removeVersion but over exposed edges only, so a version that is merely
        // current saved reports false.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
                .match(match("n0", "platform_ProcessFlowVersion")
                    .vertexProperties(eq("id", versionId))
                    .relatesTo(Direction.INCOMING, "n2", "exposed")
                    .vertex("n1", "platform_ProcessFlow"))
                .returnValue(
                    Results.count().as(COUNT)
                );
            GraphResult result = graphProvider.getGraph().query(graphStatement);
            return result.getOne(COUNT, Long.class) > 0;
    }
    
    public ProcessFlowDescriptor getProcessFlowDescriptorById(String id) {
        return entityManager.find(ProcessFlowDescriptor.class, id);
    }

    public ProcessFlowDescriptor getProcessFlowDescriptorByName(String processFlowName) {
        StatementBuilder statementBuilder = entityManager.createStatementBuilder();  

        // Filters on the name value given directly, rather than through a bind marker as load
        // does. getOne decides what zero or several matches yield.
        Select select = statementBuilder.select(ProcessFlowDescriptor.class)
                .where(StatementBuilder.eq("name", processFlowName));
        
        Query<ProcessFlowDescriptor> query = entityManager.createQuery(select);
        
        ResultSet<ProcessFlowDescriptor> results = query.execute();
        
        return results.getOne();
    }
    
    @Transactional
    public void remove(String processFlowName) {
        
        if (processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }
        
        // Asks the version procedure for every version recorded under this name, with the entity
        // type given as ProcessFlow.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
                .call("spectrum.version.loadVersions", Parameter.eq("entityName", processFlowName),
                        Parameter.eq("entityType", EntityType.ProcessFlow.name()));

        Query<VersionDescriptor> query = entityManager.createQuery(graphStatement, VersionDescriptor.class);
        
        // The exposed id is read once, before any version is removed, so every version is compared
        // with the id the flow exposed at the start, whatever the removals do to the edges.
        String exposedVersionId = findVersionId(processFlowName, "exposed");

        List<VersionDescriptor> result = query.execute().asList();
        result.forEach(v -> {
            // Each descriptor is loaded as a full definition so its activities can be passed to
            // the persisters. A version that no longer loads comes back null and is skipped by
            // doRemoveProcessFlowVersion.
            ProcessFlowVersionDefinition processFlowVersionDefinition = loadVersion(v.getId());
            doRemoveProcessFlowVersion(processFlowVersionDefinition, v.getId().equals(exposedVersionId));
        });
        
        // The current saved version is removed separately with exposed false. When loadCurrent
        // finds nothing, doRemoveProcessFlowVersion ignores the null.
        ProcessFlowVersionDefinition currentSavedProcessFlowVersionDefinition = loadCurrent(processFlowName);
        doRemoveProcessFlowVersion(currentSavedProcessFlowVersionDefinition, false);
        
        // The flow definition is deleted last, by name. Both loadCurrent and the exposed lookup
        // match the flow vertex by name, so it has to exist until they have run.
        Delete deleteProcessFlow = entityManager.createStatementBuilder().delete(ProcessFlowDefinition.class)
                .where(StatementBuilder.eq("name", StatementBuilder.bindMarker()))
                .addParameter(processFlowName);

        entityManager.remove(deleteProcessFlow);
    }
    
    @Transactional
    public boolean isExposed(String entityName) {
        if(entityName == null) {
            throw new IllegalArgumentException("entityName cannot be null");
        }
        
        // Unlike isVersionExposed, this starts from the flow name and follows the outgoing exposed
        // edge, answering whether any version of the flow is exposed.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
                .match(match("n0", "platform_ProcessFlow")
                    .vertexProperties(eq("name", entityName))
                    .relatesTo(Direction.OUTGOING, "n2", "exposed")
                    .vertex("n1", "platform_ProcessFlowVersion"))
                .returnValue(
                    Results.count().as(COUNT)
                );
            GraphResult result = graphProvider.getGraph().query(graphStatement);
            return result.getOne(COUNT, Long.class) > 0;
    }
    
    @Transactional
    public List<ProcessFlowVersionDefinition> listExposed() {
        // Both list methods delegate to named graph procedures and map the rows onto the requested
        // type. Which flows qualify is decided inside those procedures.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
                .call("spectrum.processflow.listExposed");
            
        Query<ProcessFlowVersionDefinition> query = entityManager.createQuery(graphStatement, ProcessFlowVersionDefinition.class);
        
        return query.execute().asList();
    }
    
    @Transactional
    public List<ExposedEntityDescriptor> listExposedDescriptors() {
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .call("spectrum.processflow.listExposedDescriptors");
            
        Query<ExposedEntityDescriptor> query = entityManager.createQuery(graphStatement, ExposedEntityDescriptor.class);
        
        return query.execute().asList();
    }
    
    @Override
    @Transactional
    public ProcessFlowVersionDefinition loadExposed(String entityName) {
        // Returns null if the process flow is not exposed or found

        if(entityName == null) {
            throw new IllegalArgumentException("entityId cannot be null");
        }

        // Two lookups: the exposed edge gives the version id, then the entity is loaded by that
        // id.
        String exposedVersionId = findVersionId(entityName, "exposed");
        return (exposedVersionId != null) ? entityManager.find(ProcessFlowVersionDefinition.class, exposedVersionId) : null;
    }
    
    @Transactional
    public void expose(String versionId) {
        if(versionId == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }

        // Find the process flow that owns this version
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .match(match("n0", "platform_ProcessFlowVersion")
                .vertexProperties(eq("id", versionId))
                .relatesTo(Direction.INCOMING, "n2", "version")
                .vertex("n1", "platform_ProcessFlow"))
            .returnValue(
                Results.field("n1", "id").as("id")
            );
        // The owner is found through the incoming version edge, so an id with no version edge,
        // whether unknown or never linked, fails below with ProcessFlowPersistenceException.
        Graph graph = graphProvider.getGraph();
        GraphResult result = graph.query(graphStatement);
        if(result.isEmpty()) {
            throw new ProcessFlowPersistenceException("Unable to find process flow for version: " + versionId);
        }
        
        String processFlowId = result.getOne("id", String.class);
        logger.debug("Exposed process flow id: {}", processFlowId);
        
        // Delete the current exposed relationship
        graphStatement = graphProvider.getGraphStatementBuilder()
            .match(match("n0", "platform_ProcessFlow")
                .vertexProperties(eq("id", processFlowId))
                .relatesTo(Direction.OUTGOING, "n2", "exposed")
                .vertex("n1", "platform_ProcessFlowVersion"))
            .delete(true, alias("n2"))
            .returnValue(
                Results.field("n1", "id").as("id")
            );
        // Running the delete returns the id of the version that was exposed, so its activity
        // configurations can be withdrawn before the new version is published. Exposing the
        // version that is already exposed takes the same path: its own activities are withdrawn
        // and then republished.
        GraphResult graphResult = graph.execute(graphStatement);
        if (!graphResult.isEmpty()) {
            String oldExposedVersionId = graphResult.getOne("id", String.class);
            ProcessFlowVersionDefinition oldExposedVersion = loadVersion(oldExposedVersionId);
            doRemoveProcessFlowActivities(oldExposedVersion);
        }
        
        // The logged-in user and the current time in epoch milliseconds are stored on the new
        // exposed edge as exposedBy and exposedDate.
        String currentUser = SecurityHelper.getInstance().getLoggedInUsername();
        
        relationshipManager.relate(ProcessFlowDefinition.class, processFlowId, "exposed", ProcessFlowVersionDefinition.class, versionId,
                RelationshipProperty.eq("exposedBy", currentUser),
                RelationshipProperty.eq("exposedDate", new Date().getTime()));

        ProcessFlowVersionDefinition processFlowVersionDefinition = loadVersion(versionId);
        // Persisting again with addMetadata and exposed both true does four things. It re-merges
        // the version edge, leaves currentSaved untouched, tells flow persisters exposed is true,
        // and republishes the activities.
        doPersistProcessFlowVersion(processFlowVersionDefinition, true, true);
    }
    
    @Transactional
    public void unexpose(String entityName) {
        if(entityName == null) {
            throw new IllegalArgumentException("entityName cannot be null");
        }
        
        // Deletes the exposed edge by flow name and nothing else. Unlike expose it calls no
        // persisters, and a name with no exposed edge matches nothing.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .match(match("n0", "platform_ProcessFlow")
                .vertexProperties(eq("name", entityName))
                .relatesTo(Direction.OUTGOING, "n2", "exposed")
                .vertex("n1", "platform_ProcessFlowVersion"))
            .delete(false, alias("n2"));
        graphProvider.getGraph().execute(graphStatement);
    }
    
    @Transactional
    public Collection<ProcessFlowDescriptor> list() {
        // Selects every descriptor with no filter. listDescriptors builds the same query and
        // differs only in its declared return type.
        StatementBuilder statementBuilder = entityManager.createStatementBuilder();
        
        Select select = statementBuilder.select(ProcessFlowDescriptor.class);
        
        Query<ProcessFlowDescriptor> query = entityManager.createQuery(select);
        
        return query.execute().asList();
    }
    
    @Transactional
    public List<ProcessFlowDescriptor> listDescriptors() {
        StatementBuilder statementBuilder = entityManager.createStatementBuilder();
        
        Select select = statementBuilder.select(ProcessFlowDescriptor.class);
        
        Query<ProcessFlowDescriptor> query = entityManager.createQuery(select);
        
        return query.execute().asList();
    }

    @Transactional
    public String getCheckedOutUser(String processFlowName) {

        // There is no null check on the name here. The method returns the name property of the
        // linked user account, or null when the flow has no checkedOut edge.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .match(match("n0", "platform_ProcessFlow")
                .vertexProperties(eq("name", processFlowName))
                .relatesTo(Direction.OUTGOING, "n2", "checkedOut")
                .vertex("n1", "platform_UserAccount"))
            .returnValue(
                Results.field("n1", "name").as("name")
            );
        
        GraphResult result = graphProvider.getGraph().query(graphStatement);
        if(!result.isEmpty()) {
            return result.getOne("name", String.class);
        }
        
        return null;
    }
    
    @Transactional
    public void checkOut(String processFlowName, String user) {
        if(processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }
        if(user == null) {
            throw new IllegalArgumentException("user cannot be null");
        }
        
        // A repeated check-out by the same user passes and relates again. Only a different holder
        // is refused, with a PersistenceException rather than the configuration exception checkIn
        // uses.
        String checkedOutUser = getCheckedOutUser(processFlowName);
        if(checkedOutUser != null && !checkedOutUser.equals(user)) {
            throw new PersistenceException("Process Flow [" + processFlowName + "] already checked out to " + checkedOutUser);
        }
        
        ProcessFlowDefinition processFlowDefinition = load(processFlowName);
        if(processFlowDefinition == null) {
            throw new IllegalStateException("Unable to find process flow current saved version: " + processFlowName);
        }
        
        // The user string is passed in the identifier position for UserAccount. checkIn later
        // passes, in that same position, the name read back by getCheckedOutUser.
        relationshipManager.relate(ProcessFlowDefinition.class, processFlowDefinition.getId(), "checkedOut", UserAccount.class, user);
    }
    
    @Transactional
    public void checkIn(String processFlowName, boolean force) throws ProcessFlowConfigurationException {
        if(processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }
        
        String checkedOutUser = getCheckedOutUser(processFlowName);
        if (checkedOutUser == null) {
            return; // Already checked in
        }
        // force skips the ownership test. Without it, only the holder, compared with the logged-in
        // username, may check in.
        if (!force && !checkedOutUser.equals(SecurityHelper.getInstance().getLoggedInUsername())) {
            throw new ProcessFlowConfigurationException("Process Flow currently checked out to " + checkedOutUser);
        }

        // The flow's id is needed for unrelate, so a checked-out name whose definition cannot be
        // loaded raises IllegalStateException.
        ProcessFlowDefinition processFlowDefinition = load(processFlowName);
        if(processFlowDefinition == null) {
            throw new IllegalStateException("Unable to find process flow current saved version: " + processFlowName);
        }
        
        relationshipManager.unrelate(ProcessFlowDefinition.class, processFlowDefinition.getId(), "checkedOut", UserAccount.class, checkedOutUser);
    }
    
    @Transactional
    public List<ProcessFlowVersionDefinition> listConnected(String activityName) {
        if(activityName == null) {
            throw new IllegalArgumentException("activityName cannot be null");
        }
        
        // Finds versions through a procedure that receives the activity name as its name
        // parameter. The descriptor variant below runs its own procedure with the same parameter.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .call("spectrum.processflow.listConnected", 
                Parameter.eq("name", activityName));
            
        Query<ProcessFlowVersionDefinition> query = entityManager.createQuery(graphStatement, ProcessFlowVersionDefinition.class);
        return query.execute().asList();
    }
    
    @Transactional
    public List<ProcessFlowDescriptor> listConnectedDescriptors(String activityName) {
        if(activityName == null) {
            throw new IllegalArgumentException("activityName cannot be null");
        }
        
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .call("spectrum.processflow.listConnectedDescriptors", 
                Parameter.eq("name", activityName));
            
        Query<ProcessFlowDescriptor> query = entityManager.createQuery(graphStatement, ProcessFlowDescriptor.class);
        return query.execute().asList();
    }
    
    //--------------------------------
    // Implementation
    //--------------------------------
    
    private void doSaveCurrent(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        
        if(processFlowVersionDefinition == null) {
            throw new IllegalArgumentException("processFlowVersionDefinition cannot be null");
        }
        
        String processFlowName = processFlowVersionDefinition.getName();

        // The result is empty when no flow has this name or the flow has no "currentSaved" edge.
        // Both cases take the first branch: a definition with a fresh random id is persisted only
        // when no flow has this name, and the version is then linked to the flow by name.
        GraphStatement idStatement = graphProvider.getGraphStatementBuilder()
            .match(match("n0", "platform_ProcessFlow")
                .vertexProperties(eq("name", processFlowName)))
            .match(match("n0", "platform_ProcessFlow")
                .relatesTo(Direction.OUTGOING, "n2", "currentSaved")
                .vertex("n1", "platform_ProcessFlowVersion"))
            .returnValue(
                Results.field("n1", "id").as(PROCESS_FLOW_VERSION_ID)
            );
        // The second branch overwrites the node the currentSaved edge points to. For example, if
        // that edge points at version id V, the incoming definition takes id V, V's old activity
        // configurations are withdrawn from the persisters, and V is persisted again with the new
        // content.
        Graph graph = graphProvider.getGraph();
        GraphResult result = graph.query(idStatement);
        if(result.isEmpty()) {
            if(!exists(processFlowName)) {
                ProcessFlowDefinition processFlowDefinition = new ProcessFlowDefinition(UUID.randomUUID().toString(), processFlowName);
                entityManager.persist(processFlowDefinition);
            }
            // setIds keeps any ids the caller supplied and only fills in null ones, so a
            // caller-chosen version id survives in this branch.
            setIds(processFlowVersionDefinition);
            // addMetadata true with exposed false merges both the version and currentSaved edges
            // and publishes the flow and its activities.
            doPersistProcessFlowVersion(processFlowVersionDefinition, true, false);
        } else {
            String id = result.getOne(PROCESS_FLOW_VERSION_ID, String.class);
            ProcessFlowVersionDefinition currentProcessFlow = loadVersion(id);
            
            // An edge whose version no longer loads skips the cleanup rather than failing; the new
            // content is still written under that id.
            if(currentProcessFlow != null) {
                doRemoveProcessFlowActivities(currentProcessFlow);
            }
            
            processFlowVersionDefinition.setId(id);
            setIds(processFlowVersionDefinition);
            doPersistProcessFlowVersion(processFlowVersionDefinition, true, false);
        }
    }

    /**
     * Persists the entity first, because the edge statements below find the version vertex by id.
     * The flag pairs used are (true,false) from doSaveCurrent, (true,true) from expose and
     * (false,false) from addVersion. Only the first adds a currentSaved edge, and only the first
     * two publish activities.
     */
    private void doPersistProcessFlowVersion(ProcessFlowVersionDefinition processFlowVersionDefinition, boolean addMetadata, boolean exposed) {
        entityManager.persist(processFlowVersionDefinition);
        
        // merge rather than create keeps a single version edge when the same version is persisted
        // again, as expose and doSaveCurrent do.
        GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .match(match("n0", "platform_ProcessFlow")
                .vertexProperties(eq("name", processFlowVersionDefinition.getName())))
            .match(match("n1", "platform_ProcessFlowVersion")
                .vertexProperties(eq("id", processFlowVersionDefinition.getId())))
            .with(
                alias("n0"), alias("n1")
            )
            .merge("n0", "version", "n1");
        graphProvider.getGraph().execute(graphStatement);
        
        // Exposure never moves currentSaved; an exposed version only gains the exposed edge made
        // in expose.
        if(addMetadata && !exposed) {
            graphStatement = graphProvider.getGraphStatementBuilder()
                .match(match("n0", "platform_ProcessFlow")
                    .vertexProperties(eq("name", processFlowVersionDefinition.getName())))
                .match(match("n1", "platform_ProcessFlowVersion")
                    .vertexProperties(eq("id", processFlowVersionDefinition.getId())))
                .with(
                    alias("n0"), alias("n1")
                )
                .merge("n0", "currentSaved", "n1");
            graphProvider.getGraph().execute(graphStatement);
        }
        
        // Flow persisters run on every path and receive the exposed flag inside ProcessFlowInfo.
        callProcessFlowPersisters(processFlowVersionDefinition, exposed);
        
        if(addMetadata) {
            doPersistActivities(processFlowVersionDefinition);
        }
    }
    
    /**
     * Looks flow persisters up under the "*" key and builds one ProcessFlowInfo shared by all of
     * them. A null list means nothing is sent.
     */
    @SystemMethod
    private void callProcessFlowPersisters(ProcessFlowVersionDefinition processFlowVersionDefinition, boolean exposed) {
        List<MetadataPersister<ProcessFlowInfo>> processFlowPersisters =
                metadataPersisterProvider.getMetadataPersisters(ProcessFlowInfo.class, "*");

        if (processFlowPersisters != null) {
          ProcessFlowInfo processFlowInfo = new ProcessFlowInfo(processFlowVersionDefinition.getId(), 
                  processFlowVersionDefinition.getName(), exposed);
          processFlowPersisters.forEach(sp -> sp.persist(processFlowInfo));
        }
    }
    
    /**
     * Looks persisters up per activity, keyed by the activity's type name; a null list for a type
     * skips that activity. Each persister call gets its own ProcessFlowActivityInfo with id, name,
     * label, settings, inputs and outputs. Unlike doRemoveProcessFlowActivities, there is no null
     * check on the activity itself.
     */
    @SystemMethod
    private void doPersistActivities(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        processFlowVersionDefinition.getActivities().forEach(activity -> {
            String activityTypeName = activity.getActivityName();
            List<MetadataPersister<ProcessFlowActivityInfo>> activityPersisters =
                    metadataPersisterProvider.getMetadataPersisters(ProcessFlowActivityInfo.class, activityTypeName);
            if (activityPersisters != null) {
                activityPersisters.forEach(sp -> sp.persist(
                  new ProcessFlowActivityInfo(activity.getId(), activity.getActivityName(), activity.getLabel(), activity.getSettings(),
                          activity.getInputs(), activity.getOutputs())));
            }
        });
    }
    
    /**
     * Reached only from addVersion, which has already checked for null. resetIds gives the
     * version, its activities, their locations and its transitions fresh random ids, so the stored
     * copy shares none of its ids with the definition it came from. addMetadata false means no
     * currentSaved edge and no activity publication.
     */
    private void doAddVersion(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        if(processFlowVersionDefinition == null) {
            throw new IllegalArgumentException("processFlowVersionDefinition cannot be null");
        }
        resetIds(processFlowVersionDefinition);
        doPersistProcessFlowVersion(processFlowVersionDefinition, false, false);
    }
    
    /**
     * Flow and activity persisters are called while the version entity still exists, and the
     * entity is removed by id last. A null definition is ignored, which lets remove pass
     * loadCurrent's result straight in.
     */
    private void doRemoveProcessFlowVersion(ProcessFlowVersionDefinition processFlowVersionDefinition, boolean exposed) {
        if (processFlowVersionDefinition != null) {
            callRemoveProcessFlowPersisters(processFlowVersionDefinition, exposed);
            doRemoveProcessFlowActivities(processFlowVersionDefinition);
            entityManager.remove(ProcessFlowVersionDefinition.class, processFlowVersionDefinition.getId());
        }
    }
    
    /**
     * Mirror of callProcessFlowPersisters that calls remove instead of persist, with the same "*"
     * lookup and one shared ProcessFlowInfo.
     */
    @SystemMethod
    private void callRemoveProcessFlowPersisters(ProcessFlowVersionDefinition processFlowVersionDefinition, boolean exposed) {
        List<MetadataPersister<ProcessFlowInfo>> processFlowPersisters =
                metadataPersisterProvider.getMetadataPersisters(ProcessFlowInfo.class, "*");

        if (processFlowPersisters != null) {
          ProcessFlowInfo processFlowInfo = new ProcessFlowInfo(processFlowVersionDefinition.getId(), 
                  processFlowVersionDefinition.getName(), exposed);
          processFlowPersisters.forEach(ap -> ap.remove(processFlowInfo));
        }
    }

    /**
     * Withdraws each activity's template configuration, wrapped in a TemplateConfigImpl, from the
     * persisters registered under its type name, skipping null entries. Used before the current
     * saved version is overwritten, when another version takes over exposure, and when a version
     * is removed.
     */
    @SystemMethod
    private void doRemoveProcessFlowActivities(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        processFlowVersionDefinition.getActivities().forEach(activity -> {
            if(activity != null) {
                String activityTypeName = activity.getActivityName();
                List<MetadataPersister<TemplateConfig>> activityPersisters =
                        metadataPersisterProvider.getMetadataPersisters(TemplateConfig.class, activityTypeName);
                if (activityPersisters != null) {
                    activityPersisters.forEach(sp -> sp.remove(new TemplateConfigImpl(activity)));
                }
            }
        });
    }

    /**
     * type is the edge label to follow: "currentSaved" or "exposed" at the call sites here.
     * Returns the id from the first row, or null when the flow has no such edge or the name
     * matches no flow.
     */
    private String findVersionId(String processFlowName, String type) {
        if(processFlowName == null) {
            throw new IllegalArgumentException("processFlowName cannot be null");
        }
        
        GraphStatement existsMatch = graphProvider.getGraphStatementBuilder()
            .match(match("n0", "platform_ProcessFlow")
                .vertexProperties(eq("name", processFlowName))
                .relatesTo(Direction.OUTGOING, "n1", type)
                .vertex("n2", "platform_ProcessFlowVersion"))
            .returnValue(
                Results.field("n2", "id").as("id")
            );
        
        Graph graph = graphProvider.getGraph();
        GraphAggregateResult result = graph.aggregateQuery(existsMatch);
        
        Iterator<Map<String, Object>> iterator = result.iterator();
        if(!iterator.hasNext()) {
            return null;
        }
        
        Map<String, Object> results = result.iterator().next();
        return (String) results.get("id");
    }
    
    /**
     * Unconditionally replaces every id with a new random UUID string. That covers the version's
     * id, each activity's, each input and output location's (each location also has
     * resetLocationId called), and each transition's.
     */
    private void resetIds(ProcessFlowVersionDefinition processFlowVersionDefinition) {

        processFlowVersionDefinition.setId(UUID.randomUUID().toString());
        processFlowVersionDefinition.getActivities().forEach(activity -> activity.setId(UUID.randomUUID().toString()));
        processFlowVersionDefinition.getActivities().forEach(activity -> {
            for(ActivityInterfaceLocation location : activity.getInputs()) {
                location.setId(UUID.randomUUID().toString());
                location.resetLocationId();
            }
            for(ActivityInterfaceLocation location : activity.getOutputs()) {
                location.setId(UUID.randomUUID().toString());
                location.resetLocationId();
            }
        });
        processFlowVersionDefinition.getTransitions().forEach(transition -> transition.setId(UUID.randomUUID().toString()));
    }
    
    /**
     * Fills only missing ids for the version, its activities and its transitions, and leaves input
     * and output locations untouched. For example, a version with id V and one activity without an
     * id keeps V and gets a new UUID for the activity.
     */
    private void setIds(ProcessFlowVersionDefinition processFlowVersionDefinition) {
        
        if (processFlowVersionDefinition.getId() == null) {
            processFlowVersionDefinition.setId(UUID.randomUUID().toString());
        }
        
        processFlowVersionDefinition.getActivities().forEach(activity -> {
            if (activity.getId() == null) {
                activity.setId(UUID.randomUUID().toString());
            }
        });
        
        processFlowVersionDefinition.getTransitions().forEach(transition -> {
            if (transition.getId() == null) {
                transition.setId(UUID.randomUUID().toString());  
            }
        });
    }
}
