/*
 * Stores dataflows and their versions in a graph as vertices and relationships. Whole definitions
 * go through entity-manager statements, while relationships go through graph statements and
 * stored-procedure calls. A dataflow vertex links to each of its versions by a version edge, and
 * also to a current-saved version, an exposed version and the user account that has it checked
 * out; the public methods read or rewrite those edges. Saving, adding, exposing and removing
 * versions pass through private helpers that persist or delete the version entity, assign ids and
 * notify the metadata persisters for the version, its stages and its reports, recursing into child
 * dataflow versions. initialize registers the two definition classes with the entity manager.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow;

import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.metadata.MetadataPersister;
import com.pb.spectrum.api.metadata.MetadataPersisterProvider;
import com.pb.spectrum.api.metadata.report.DataflowReportInfo;
import com.pb.spectrum.api.metadata.stage.DataflowStageInfo;
import com.pb.spectrum.api.persistence.AggregateResult;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.RelationshipProperty;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.Graph;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphAggregateResult;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Length;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Operator;
import com.pb.spectrum.api.persistence.graph.query.Operators;
import com.pb.spectrum.api.persistence.graph.query.OrderBy;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDescriptor;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInfo;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowInputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowOutputPortDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.exposure.ExposedEntityDescriptor;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.flow.FlowListDescriptor;
import com.pb.spectrum.platform.server.config.api.stage.StageDescriptorProvider;
import com.pb.spectrum.platform.server.config.api.versioning.VersionDescriptor;
import com.pb.spectrum.platform.server.config.persistence.api.dataflow.DataflowPersistenceException;
import com.pb.spectrum.platform.server.config.persistence.api.dataflow.DataflowPersistenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Neo4j specific implementation of the DataflowPersistenceManager.  The DataflowPersistenceManager manages
 * dataflows through a graph in Neo4j.
 */
public class Neo4jDataflowPersistenceManager implements DataflowPersistenceManager {

	private static final Logger logger = LoggerFactory.getLogger(Neo4jDataflowPersistenceManager.class);

	/**
	 * Result alias under which doSaveCurrent reads back the id of the current-saved version.
	 */
	private static final String DATAFLOW_VERSION_ID = "dataflowVersionId";
	/**
	 * Parameter name handed to the stored procedure that loads the current-saved descriptor.
	 */
	private static final String DATAFLOW_NAME = "dataflowName";
	/**
	 * These three labels are used only by the listing and counting queries, which match the
	 * general flow and version vertices and then keep dataflows through the entityType property.
	 */
	private static final String PLATFORM_FLOW_NAME = "platform_Flow";
	private static final String PLATFORM_VERSION_NAME = "platform_Version";
	private static final String PLATFORM_USER_ACCOUNT_NAME = "platform_UserAccount";
	/**
	 * Column aliases shared by the listing queries and listDescriptors; a query and its reader
	 * must agree on each of them.
	 */
	private static final String CHECKED_OUT_BY = "checkedOutBy";
	private static final String EXPOSED_VERSION_ID = "exposedVersionId";
	private static final String VERSION_NAME = "versionName";
	private static final String COUNT = "count";
	/**
	 * Alias of the first vertex matched in the graph statements; other vertices and edges in the
	 * same pattern use n1 to n6.
	 */
	private static final String ALIAS0 = "n0";

	/**
	 * All five collaborators are wired only through the setters below and stay null until then.
	 */
	private EntityManager entityManager;
	private RelationshipManager relationshipManager;
	private GraphProvider graphProvider;
	private StageDescriptorProvider stageDescriptorProvider;
	private MetadataPersisterProvider metadataPersisterProvider;

	public void setEntityManager(final EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void setRelationshipManager(final RelationshipManager relationshipManager) {
		this.relationshipManager = relationshipManager;
	}

	public void setGraphProvider(final GraphProvider graphProvider) {
		this.graphProvider = graphProvider;
	}

	public void setStageDescriptorProvider(final StageDescriptorProvider stageDescriptorProvider) {
		this.stageDescriptorProvider = stageDescriptorProvider;
	}

	public void setMetadataPersisterProvider(final MetadataPersisterProvider metadataPersisterProvider) {
		this.metadataPersisterProvider = metadataPersisterProvider;
	}

	/**
	 * Registers the dataflow entities with the entity manager.
	 */
	public void initialize() {

		// Both the dataflow and version definition classes are registered, because later select,
		// persist, find and remove calls name one or the other.
		entityManager.registerEntity(DataflowDefinition.class);
		entityManager.registerEntity(DataflowVersionDefinition.class);
	}

	/**
	 * Counts dataflow vertices whose name property equals the argument and reports whether the
	 * count is above zero.
	 */
	@Override
	@Transactional
	public boolean exists(final String dataflowName) {

		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		// Build graph query to check existence of flow
		GraphStatement existsMatch = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_Dataflow")
						.vertexProperties(Property.eq("name", dataflowName)))
				.returnValue(Results.count().as(COUNT));

		// Get a Graph instance to do a query
		Graph graph = graphProvider.getGraph();

		// Execute
		GraphAggregateResult result = graph.aggregateQuery(existsMatch);

		// Only the first row is read; it carries the count under the COUNT alias and is cast
		// straight to long.
		Map<String, Object> results = result.iterator().next();

		// Return value based on result
		long count = (long) results.get(COUNT);

		return (count > 0);
	}

	/**
	 * Selects dataflow definitions by name through a bound parameter and returns the first match.
	 * It returns null when the result list is null or empty.
	 */
	@Override
	@Transactional
	public DataflowDefinition load(final String dataflowName) {
		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		// Build select statement to return flow
		Select select = entityManager.createStatementBuilder().select(DataflowDefinition.class)
				.where(StatementBuilder.eq("name", StatementBuilder.bindMarker()))
				.addParameter(dataflowName);

		Query<DataflowDefinition> query = entityManager.createQuery(select);

		// Execute
		List<DataflowDefinition> definitions = query.execute().asList();

		// Return definition
		return (definitions != null && definitions.size() > 0) ? definitions.get(0) : null;

	}

	/**
	 * Inserts or overwrites a dataflow definition keyed by name. If a definition with that name
	 * exists and the incoming id is null or equal, the existing id is copied in so persist writes
	 * over it. Example: stored "Flow A" has id X; saving "Flow A" with id null persists under X,
	 * while saving it with id Y throws.
	 */
	@Override
	@Transactional
	public String save(final DataflowDefinition dataflowDefinition) {

		// Ensure dataflow definition was passed in
		if (dataflowDefinition == null) {
			throw new IllegalArgumentException("dataflowDefinition cannot be null");
		}

		// Ensure dataflow definition name was passed in
		if (dataflowDefinition.getName() == null) {
			throw new IllegalArgumentException("dataflowDefinition.name cannot be null");
		}

		// See if an dataflow with matching name already exists
		DataflowDefinition existingDataflowDefinition = load(dataflowDefinition.getName());
		// A null from load means the name is new, so the definition keeps whatever id it carries
		// into persist.
		if (existingDataflowDefinition != null) {

			// A differing non-null id means the caller tried to store a second entity under a name
			// already taken.
			if (dataflowDefinition.getId() != null
					&& dataflowDefinition.getId().equals(existingDataflowDefinition.getId()) == false) {
				throw new DataflowPersistenceException("Dataflow already exists with id ["
						+ existingDataflowDefinition.getId() + "]: " + dataflowDefinition.getName());
			}

			// Set id from existing dataflow definition so it saves over that one
			dataflowDefinition.setId(existingDataflowDefinition.getId());
		}

		// Persist dataflow definition
		DataflowDefinition persistedDataflowDefinition = entityManager.persist(dataflowDefinition);

		// The id comes from the entity returned by persist, which for an overwrite is the existing
		// id copied in above.
		return persistedDataflowDefinition.getId();
	}

	/**
	 * Follows the dataflow's currentSaved edge to a version id, then loads that version entity.
	 */
	@Override
	@Transactional
	public DataflowVersionDefinition loadCurrent(final String dataflowName) {
		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		// A null id covers both an unknown dataflow name and a dataflow without a currentSaved
		// edge.
		String currentVersionId = findVersionId(dataflowName, "currentSaved");

		if (currentVersionId == null) {
			return null;
		}

		// Return Dataflow version definition
		return entityManager.find(DataflowVersionDefinition.class, currentVersionId);
	}

	/**
	 * Same lookup as loadCurrent without loading the entity; a null name is rejected inside
	 * findVersionId.
	 */
	@Override
	@Transactional
	public String findCurrentSavedVersionId(final String dataflowName) {
		return findVersionId(dataflowName, "currentSaved");
	}

	/**
	 * Calls a stored procedure with the dataflow name and maps its single row onto a
	 * DataflowDescriptor.
	 */
	@Override
	@Transactional
	public DataflowDescriptor loadCurrentDescriptor(final String dataflowName) {

		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		// Build call to loadCurrentSavedDescriptor procedure
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().call(
				"spectrum.dataflow.loadCurrentSavedDescriptor",
				Parameter.eq(DATAFLOW_NAME, dataflowName));

		// Get query to get dataflow descriptor
		Query<DataflowDescriptor> query = entityManager.createQuery(graphStatement, DataflowDescriptor.class);

		// Execute query
		return query.execute().getOne();
	}

	/**
	 * Runs doSaveCurrent inside a transaction, so the version write, its edges and the metadata
	 * calls commit or roll back together.
	 */
	@Override
	@Transactional
	public void saveCurrent(final DataflowVersionDefinition dataflowVersionDefinition) {
		doSaveCurrent(dataflowVersionDefinition);
	}

	/**
	 * Looks up a version entity by id alone, with no check of which dataflow owns it.
	 */
	@Override
	@Transactional
	public DataflowVersionDefinition loadVersion(final String versionId) {
		if (versionId == null) {
			throw new IllegalArgumentException("versionId cannot be null");
		}

		// Returns whatever the entity manager finds for the id.
		return entityManager.find(DataflowVersionDefinition.class, versionId);
	}

	/**
	 * Stores a copy of the version with fresh ids and without making it current.
	 */
	@Override
	@Transactional
	public String addVersion(final DataflowVersionDefinition dataflowVersionDefinition) {
		doAddVersion(dataflowVersionDefinition);

		// The id read here is the new random id that resetIds wrote into the same object during
		// doAddVersion, not the id the caller passed in.
		return dataflowVersionDefinition.getId();
	}

	/**
	 * Deletes one version and its stage and report metadata. A version that a dataflow points at
	 * through an exposed or currentSaved edge is refused.
	 */
	@Override
	@Transactional
	public void removeVersion(final String versionId) {
		if (versionId == null) {
			throw new IllegalArgumentException("versionId cannot be null");
		}

		// Listing two relationship types in relatesTo matches an incoming edge of either type from
		// a dataflow vertex.
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_DataflowVersion")
						.vertexProperties(Property.eq("id", versionId))
						.relatesTo(Direction.INCOMING, "n2", "exposed", "currentSaved")
						.vertex("n1", "platform_Dataflow"))
				.returnValue(Results.count().as(COUNT));

		GraphResult result = graphProvider.getGraph().query(graphStatement);

		// Any count above zero means the version is still exposed or current-saved, and those
		// edges must be moved before it can go.
		if (result.getOne(COUNT, Long.class) > 0) {
			throw new DataflowPersistenceException("Cannot remove exposed or current saved version");
		}

		// The version is loaded so its stages and reports can be walked before the entity is
		// removed.
		DataflowVersionDefinition dataflowVersionDefinition = loadVersion(versionId);

		// exposed is false because a version with an exposed edge was rejected above.
		doRemoveDataflowVersion(dataflowVersionDefinition, false);
	}

	/**
	 * Counts incoming exposed edges from a dataflow vertex to the version with this id.
	 */
	@Override
	@Transactional
	public boolean isVersionExposed(final String versionId) {
		if (versionId == null) {
			throw new IllegalArgumentException("versionId cannot be null");
		}

		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_DataflowVersion")
						.vertexProperties(Property.eq("id", versionId))
						.relatesTo(Direction.INCOMING, "n2", "exposed")
						.vertex("n1", "platform_Dataflow"))
				.returnValue(Results.count().as(COUNT));

		Graph graph = graphProvider.getGraph();

		GraphResult result = graph.query(graphStatement);

		// Zero means the version exists without an exposed edge or does not exist at all.
		return (result.getOne(COUNT, Long.class) > 0);
	}

	/**
	 * Renames ports on stages whose stage name equals the name of any external web service
	 * definition in the graph. Input ports named "Input" become "input_port" and output ports
	 * named "Output" become "output_port", with the label set the same. The definition is changed
	 * in place and nothing is persisted here.
	 */
	@Override
	@Transactional
	public void adjustInputsForEWS(final DataflowVersionDefinition dataflowVersionDefinition) {
		if (dataflowVersionDefinition == null) {
			throw new IllegalArgumentException("importedDataflow cannot be null");
		}
		// Query for the names of all external web service definitions
		GraphStatement existsMatch = graphProvider.getGraphStatementBuilder().match(
				Criteria.match(ALIAS0, "externalwebservices_WebServiceInvokerDefinition"))
				.returnValue(Results.field(ALIAS0, "name").as("name"));

		// Every external web service definition vertex is returned, so the loops below cost
		// definitions times stages.
		Graph graph = graphProvider.getGraph();

		GraphAggregateResult result = graph.aggregateQuery(existsMatch);

		// Only top-level stages are checked; stages inside child dataflow versions are not
		// visited.
		for (Map<String, Object> results : result) {
			String ewsName = (String) results.get("name");
			for (DataflowStageDefinition stage : dataflowVersionDefinition.getStages()) {
				// Stage names are compared exactly, with case counted. Null stage names are
				// skipped.
				if (stage.getStageName() != null && stage.getStageName().equals(ewsName)) {
					for (DataflowInputPortDefinition port : stage.getInputPorts()) {
						// Exact-match rename: a port named "input" or "Input1" is left alone. Each
						// stage's ports are checked once per matching definition name.
						if (port.getPortName() != null && port.getPortName().equals("Input")) {
							port.setPortName("input_port");
							port.setLabel("input_port");
						}
					}
					for (DataflowOutputPortDefinition port : stage.getOutputPorts()) {
						if (port.getPortName() != null && port.getPortName().equals("Output")) {
							port.setPortName("output_port");
							port.setLabel("output_port");
						}
					}
				}
			}
		}
	}

	/**
	 * Pages are counted from zero and converted to a row offset. Example: page 2 with limit 25
	 * gives skip 50, so rows 51 to 75 in the chosen order come back.
	 */
	@Override
	public List<FlowListDescriptor> list(final int limit, final int page, final String search, final String orderBy,
			final boolean ascending) {
		int skip = page * limit;
		return listDescriptors(limit, skip, search, orderBy, ascending);
	}

	@Override
	public long countAll(final String search) {

		// A null or empty search counts every dataflow definition entity. Any other search counts
		// through the graph query, which only counts dataflows that have a currentSaved version
		// and match the text.
		return (search != null && !search.isEmpty()) ? countDataflows(search) : countDataflows();
	}

	/**
	 * Removes every version of the dataflow, then the current-saved version, then the dataflow
	 * definition itself. Each version removal first withdraws its stage and report metadata and
	 * notifies the dataflow persisters.
	 */
	@Override
	@Transactional
	public void remove(final String dataflowName) {
		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		// The stored procedure is parameterised by entity name and by the Dataflow entity type
		// name.
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().call(
				"spectrum.version.loadVersions",
				Parameter.eq("entityName", dataflowName),
				Parameter.eq("entityType", EntityType.Dataflow.name()));

		// Get query to get version descriptor
		Query<VersionDescriptor> query = entityManager.createQuery(graphStatement, VersionDescriptor.class);

		// The exposed id is read before any version is deleted, so the flag passed per version
		// still reflects the exposed edge.
		String exposedVersionId = findVersionId(dataflowName, "exposed");

		// Execute query
		List<VersionDescriptor> result = query.execute().asList();

		// Each descriptor id is reloaded as a full definition so its stages and reports can be
		// walked.
		result.forEach(v -> {
			DataflowVersionDefinition dataflowVersionDefinition = loadVersion(v.getId());

			// exposedVersionId may be null; equals then returns false for every version.
			doRemoveDataflowVersion(dataflowVersionDefinition, v.getId().equals(exposedVersionId));
		});

		// The current-saved version is removed in its own step; loadCurrent yields null when there
		// is none, and doRemoveDataflowVersion ignores null.
		DataflowVersionDefinition currentSavedDataflowVersionDefinition = loadCurrent(dataflowName);

		// exposed is passed as false here whatever edges the current-saved version carries.
		doRemoveDataflowVersion(currentSavedDataflowVersionDefinition, false);

		// Create delete statement to delete flow
		Delete deleteDataflow = entityManager.createStatementBuilder()
				.delete(DataflowDefinition.class)
				.where(StatementBuilder.eq("name", StatementBuilder.bindMarker()))
				.addParameter(dataflowName);

		// Execute
		entityManager.remove(deleteDataflow);

	}

	/**
	 * Counts outgoing exposed edges from the dataflow with this name to any version vertex.
	 */
	@Override
	@Transactional
	public boolean isExposed(final String entityName) {
		if (entityName == null) {
			throw new IllegalArgumentException("entityName cannot be null");
		}

		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_Dataflow")
						.vertexProperties(Property.eq("name", entityName))
						.relatesTo(Direction.OUTGOING, "n2", "exposed")
						.vertex("n1", "platform_DataflowVersion"))
				.returnValue(Results.count().as(COUNT));

		Graph graph = graphProvider.getGraph();

		GraphResult result = graph.query(graphStatement);

		// Zero covers both an unexposed dataflow and an unknown name.
		return (result.getOne(COUNT, Long.class) > 0);
	}

	/**
	 * Calls a stored procedure with no parameters and maps each row to a full version definition.
	 */
	@Override
	@Transactional
	public List<DataflowVersionDefinition> listExposed() {
		// Get the procedure to list exposed
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().call(
				"spectrum.dataflow.listExposed");

		// Get query to execute procedure
		Query<DataflowVersionDefinition> query = entityManager.createQuery(graphStatement,
				DataflowVersionDefinition.class);

		// Execute
		return query.execute().asList();
	}

	/**
	 * Calls a stored procedure with no parameters and maps each row to an exposed-entity
	 * descriptor.
	 */
	@Override
	@Transactional
	public List<ExposedEntityDescriptor> listExposedDescriptors() {
		// Get the procedure to list exposed descriptors
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().call(
				"spectrum.dataflow.listExposedDescriptors");

		// Get query to execute procedure
		Query<ExposedEntityDescriptor> query = entityManager
				.createQuery(graphStatement, ExposedEntityDescriptor.class);

		// Execute
		return query.execute().asList();
	}

	/**
	 * Follows the exposed edge to a version id and loads that version, or returns null when the
	 * dataflow has no exposed edge.
	 */
	@Override
	@Transactional
	public DataflowVersionDefinition loadExposed(final String entityName) {
		if (entityName == null) {
			throw new IllegalArgumentException("entityId cannot be null");
		}

		// Return exposed version id
		String exposedVersionId = findVersionId(entityName, "exposed");

		return (exposedVersionId != null) ? entityManager
				.find(DataflowVersionDefinition.class, exposedVersionId) : null;
	}

	/**
	 * Points the owning dataflow's exposed edge at this version. Step by step: find the owning
	 * dataflow through its version edge, delete any existing exposed edge and withdraw the old
	 * version's stage and report metadata, relate the new edge with who and when, then re-persist
	 * the version as exposed. Re-exposing the already exposed version withdraws its metadata and
	 * then registers it again.
	 */
	@Override
	@Transactional
	public void expose(final String versionId) {
		if (versionId == null) {
			throw new IllegalArgumentException("versionId cannot be null");
		}

		// Find the id of the dataflow owning the version
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_DataflowVersion")
						.vertexProperties(Property.eq("id", versionId))
						.relatesTo(Direction.INCOMING, "n2", "version")
						.vertex("n1", "platform_Dataflow"))
				.returnValue(Results.field("n1", "id").as("id"));
		// The version must already be linked to a dataflow by a version edge;
		// doPersistDataflowVersion creates that edge.
		Graph graph = graphProvider.getGraph();

		GraphResult result = graph.query(graphStatement);

		// If it is empty that is a problem ... throw exception
		if (result.isEmpty()) {
			throw new DataflowPersistenceException("Unable to find dataflow for version: " + versionId);
		}
		// If several rows come back, the first dataflow id is used.
		String dataflowId = result.getOne("id", String.class);

		logger.debug("Exposed dataflow id: {}", dataflowId);

		// Now remove '-[exposed]-> and return old version id
		graphStatement = graphProvider.getGraphStatementBuilder().match(Criteria.match(ALIAS0, "platform_Dataflow")
				.vertexProperties(Property.eq("id", dataflowId))
				.relatesTo(Direction.OUTGOING, "n2", "exposed")
				.vertex("n1", "platform_DataflowVersion"))
				.delete(true, Results.alias("n2"))
				.returnValue(Results.field("n1", "id").as("id"));

		// The statement deletes the exposed edge and returns the id of the version it pointed at
		// in one round trip.
		GraphResult graphResult = graph.execute(graphStatement);
		// An empty result means the dataflow had no exposed version, so there is nothing old to
		// clean up.
		if (graphResult.isEmpty() == false) {
			// Get the exposed version id (which is now old)
			String oldExposedVersionId = graphResult.getOne("id", String.class);

			// Remove stages and reports for the old exposed version
			DataflowVersionDefinition oldExposedVersion = loadVersion(oldExposedVersionId);
			doRemoveDataflowStages(oldExposedVersion);
			doRemoveDataflowReports(oldExposedVersion);
		}

		// The username can be null; an empty string is then stored as exposedBy.
		String currentUser = SecurityHelper.getInstance().getLoggedInUsername();

		// exposedDate is stored as epoch milliseconds from the current clock.
		relationshipManager.relate(
				DataflowDefinition.class,
				dataflowId,
				"exposed",
				DataflowVersionDefinition.class,
				versionId,
				RelationshipProperty.eq("exposedBy", (currentUser != null) ? currentUser
						: ""),
				RelationshipProperty.eq("exposedDate", new Date().getTime()));

		// The version is reloaded from the store so the stages and reports re-persisted are the
		// stored ones.
		DataflowVersionDefinition dataflowVersionDefinition = loadVersion(versionId);

		// addMetadata true with exposed true skips the currentSaved merge but re-registers stage
		// and report metadata and tells the dataflow persisters the version is exposed.
		doPersistDataflowVersion(dataflowVersionDefinition, true, true);
	}

	/**
	 * Clears the dataflow's exposed edge and tells the metadata persisters that the previously
	 * exposed version is no longer exposed.
	 */
	@Transactional
	public void unexpose(final String entityName) {
		if (entityName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		// The exposed version id must be read before the edge is deleted, since afterwards the
		// lookup would return null.
		String versionId = findVersionId(entityName, "exposed");

		// When the dataflow has no exposed edge this pattern matches nothing and the delete has no
		// effect.
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_Dataflow")
						.vertexProperties(Property.eq("name", entityName))
						.relatesTo(Direction.OUTGOING, "n2", "exposed")
						.vertex("n1", "platform_DataflowVersion"))
				.delete(false, Results.alias("n2"));

		graphProvider.getGraph().execute(graphStatement);

		// With no previous exposed version there is no metadata to withdraw.
		if (versionId != null) {
			DataflowVersionDefinition dataflowVersionDefinition = loadVersion(versionId);
			doRemoveDataflowStages(dataflowVersionDefinition);
			doRemoveDataflowReports(dataflowVersionDefinition);
			// Dataflow persisters get persist with exposed false rather than remove, so the
			// version stays registered as an unexposed version.
			callDataflowPersisters(dataflowVersionDefinition, false);
		}

	}

	/**
	 * Calls a stored procedure with no parameters and maps each row to a dataflow descriptor.
	 */
	@Override
	@Transactional
	public Collection<DataflowDescriptor> list() {
		// Get the procedure to list descriptors
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().call(
				"spectrum.dataflow.listDescriptors");

		// Get query to execute procedure
		Query<DataflowDescriptor> query = entityManager.createQuery(graphStatement, DataflowDescriptor.class);

		// Execute
		return query.execute().asList();
	}

	/**
	 * Returns the name property of the user account at the end of the dataflow's checkedOut edge,
	 * or null when there is no such edge.
	 */
	@Override
	@Transactional
	public String getCheckedOutUser(final String dataflowName) {
		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_Dataflow")
						.vertexProperties(Property.eq("name", dataflowName))
						.relatesTo(Direction.OUTGOING, "n2", "checkedOut")
						.vertex("n1", PLATFORM_USER_ACCOUNT_NAME))
				.returnValue(Results.field("n1", "name").as("name"));

		Graph graph = graphProvider.getGraph();

		GraphResult result = graph.query(graphStatement);

		// If several checkedOut edges exist, getOne supplies the first name.
		return (result.isEmpty() == false) ? result.getOne("name", String.class) : null;
	}

	/**
	 * Checks the dataflow out to a user by relating the dataflow definition to that user account.
	 * Example: held by "u1", checkOut for "u2" throws, while checkOut for "u1" goes through.
	 */
	@Override
	@Transactional
	public void checkOut(final String dataflowName, final String user) {
		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		// Ensure user was passed in
		if (user == null) {
			throw new IllegalArgumentException("user cannot be null");
		}

		// Ensure that the dataflow is not already checked out
		String checkedOutUser = getCheckedOutUser(dataflowName);
		// The same user may check out again; only a different holder is refused.
		if ((checkedOutUser != null) && checkedOutUser.equals(user) == false) {
			throw new PersistenceException("Dataflow [" + dataflowName + "] already checked out to " + checkedOutUser);
		}

		// The dataflow must already exist, because its definition id is needed for the
		// relationship.
		DataflowDefinition dataflowDefinition = load(dataflowName);

		// Perform the checkout
		relationshipManager.relate(DataflowDefinition.class, dataflowDefinition.getId(),
				"checkedOut", UserAccount.class, user);
	}

	/**
	 * Releases a checkout. When force is false, only the logged-in user who holds it may release
	 * it; when force is true, any holder is released.
	 */
	@Override
	@Transactional
	public void checkIn(final String dataflowName, final boolean force) throws DataflowConfigurationException {
		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		String checkedOutUser = getCheckedOutUser(dataflowName);

		// If the dataflow isn't checked out ... return
		if (checkedOutUser == null) {
			// A dataflow that is not checked out is treated as already checked in, so no error is
			// raised.
			return;
		}

		// Ensure that dataflow is checked out to user
		if (force == false
				&& checkedOutUser.equals(SecurityHelper.getInstance().getLoggedInUsername()) == false) {
			throw new DataflowConfigurationException("Dataflow currently checked out to " + checkedOutUser);
		}

		// The definition id is needed to address the edge being removed.
		DataflowDefinition dataflowDefinition = load(dataflowName);

		// Remove '-[checkedOut]-> relationship
		relationshipManager.unrelate(DataflowDefinition.class, dataflowDefinition.getId(),
				"checkedOut",
				UserAccount.class, checkedOutUser);

	}

	/**
	 * Returns the names of dataflows whose current-saved or exposed version contains, at any
	 * nesting depth, a stage of the named type. With includeSubflows, each found name is fed back
	 * in as a stage name, so dataflows containing a stage named after a found dataflow are added
	 * too, level by level.
	 */
	@Override
	@Transactional
	public Set<String> listConnectedDataflowNamesByStage(final String stageName, final boolean includeSubflows) {

		if (stageName == null) {
			throw new IllegalArgumentException("stageName cannot be null");
		}

		// Path: a Stage vertex by name, its stageType edge to a dataflow stage, then any number of
		// stage or childDataflow edges up to a version, which must be current-saved or exposed by
		// a dataflow.
		GraphStatement statement = graphProvider
				.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_Stage")
						.vertexProperties(Property.eq("name", stageName))
						.relatesTo(Direction.OUTGOING, "n1", "stageType")
						.vertex("n2", "platform_DataflowStage")
						.relatesTo(Direction.INCOMING, "n3", Length.any(), "stage", "childDataflow")
						.vertex("n4", "platform_DataflowVersion")
						.relatesTo(Direction.INCOMING, "n6", "currentSaved", "exposed")
						.vertex("n5", "platform_Dataflow"))
				.where(Operators.neq(Operands.field("n4", "type"), Operands.value(DataflowType.Child.toString())))
				.returnValue(Results.field("n5", "name").as("name"));

		Graph graph = graphProvider.getGraph();

		// A set is used because a dataflow reached through both its current-saved and exposed
		// versions, or through several stages, would otherwise appear more than once.
		Set<String> dataflowNames = new HashSet<String>();

		GraphAggregateResult result = graph.aggregateQuery(statement);

		result.forEach(record -> {
			dataflowNames.add((String) record.get("name"));
		});

		// Without subflows the result stops at dataflows that hold the stage directly or through
		// their own child versions.
		if (includeSubflows) {
			// The loop walks a copy because dataflowNames gains entries inside it, and adding to a
			// HashSet while iterating it would throw ConcurrentModificationException.
			Set<String> subDataflowNames = new HashSet<String>(dataflowNames);

			subDataflowNames.forEach(dataflowName -> {

				// The recursive call gets the same flag, so the search keeps climbing until a
				// level adds nothing.
				Set<String> subNames = listConnectedDataflowNamesByStage(dataflowName, true);

				dataflowNames.addAll(subNames);
			});
		}

		return dataflowNames;
	}

	/**
	 * Calls a stored procedure with the stage name and maps each row to a dataflow descriptor.
	 */
	@Override
	@Transactional
	public Collection<DataflowDescriptor> listConnectedDataflowsByStage(final String stageName) {
		if (stageName == null) {
			throw new IllegalArgumentException("stageName cannot be null");
		}

		// Get the procedure to list connected dataflows by a stage
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().call(
				"spectrum.dataflow.listConnectedDescriptorsByStage",
				Parameter.eq("stageName", stageName));

		// Get query to execute procedure
		Query<DataflowDescriptor> query = entityManager.createQuery(graphStatement, DataflowDescriptor.class);

		// Execute
		return query.execute().asList();
	}

	/**
	 * Calls a stored procedure with the report template name and maps each row to a dataflow
	 * descriptor.
	 */
	@Override
	@Transactional
	public Collection<DataflowDescriptor> listConnectedDataflowsByReportTemplate(final String reportTemplateName) {
		if (reportTemplateName == null) {
			throw new IllegalArgumentException("reportTemplateName cannot be null");
		}

		// Get the procedure to list connected dataflows by a report template
		GraphStatement graphStatement = graphProvider.getGraphStatementBuilder().call(
				"spectrum.dataflow.listConnectedDescriptorsByReport",
				Parameter.eq("reportTemplateName", reportTemplateName));

		// Get query to execute procedure
		Query<DataflowDescriptor> query = entityManager.createQuery(graphStatement, DataflowDescriptor.class);

		// Execute
		return query.execute().asList();
	}

	/**
	 * Writes a version as the dataflow's current-saved version. A dataflow with no current-saved
	 * version gets a new version entity and edges, and an unknown name first gets a new dataflow
	 * definition. Otherwise the incoming definition replaces the stored one under the same id
	 * after the old stage and report metadata are withdrawn.
	 */
	private void doSaveCurrent(final DataflowVersionDefinition dataflowVersionDefinition) {

		if (dataflowVersionDefinition == null) {
			throw new IllegalArgumentException("dataflowVersionDefinition cannot be null");
		}

		// The version's name is the name of the dataflow it belongs to; all lookups below key on
		// it.
		String dataflowName = dataflowVersionDefinition.getName();

		// Build graph query
		GraphStatement idStatement = graphProvider
				.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_Dataflow")
						.vertexProperties(Property.eq("name", dataflowName)))
				.match(Criteria
						.match(ALIAS0, "platform_Dataflow")
						.relatesTo(Direction.OUTGOING, "n2", "currentSaved")
						.vertex("n1", "platform_DataflowVersion"))
				.returnValue(Results.field("n1", "id").as(DATAFLOW_VERSION_ID));

		Graph graph = graphProvider.getGraph();

		GraphResult result = graph.query(idStatement);

		// An empty result means the dataflow does not exist or has no currentSaved version yet. A
		// new DataflowDefinition with a random UUID is created only in the first case.
		if (result.isEmpty()) {

			// Dataflow does not exist ... create it
			if (!exists(dataflowName)) {
				// The new dataflow definition gets a random UUID as id and the version's name as
				// its name.
				DataflowDefinition dataflowDefinition = new DataflowDefinition(UUID.randomUUID().toString(), dataflowName);

				// Persist dataflow definition
				entityManager.persist(dataflowDefinition);
			}

			// Set all ids for the dataflow being added
			setIds(dataflowVersionDefinition);

			// Set up and persist dataflow
			doPersistDataflowVersion(dataflowVersionDefinition, true, false);

		} else {
			// Get id and load existing version
			String id = result.getOne(DATAFLOW_VERSION_ID, String.class);
			// The edge can point at an id the entity manager does not return, so the result is
			// checked before use.
			DataflowVersionDefinition currentDataflowVersion = loadVersion(id);

			// Remove stages if the current dataflow version it not null
			if (currentDataflowVersion != null) {
				// Metadata for the old stages and reports is withdrawn first because the incoming
				// definition may have a different set of them.
				doRemoveDataflowStages(currentDataflowVersion);
				doRemoveDataflowReports(currentDataflowVersion);
			}

			// Force version id to be the id of the current dataflow version
			dataflowVersionDefinition.setId(id);

			// Set all ids for the dataflow being added
			setIds(dataflowVersionDefinition);

			// Set up and persist dataflow
			doPersistDataflowVersion(dataflowVersionDefinition, true, false);
		}
	}

	/**
	 * Persists a version entity and ties it to its dataflow, then notifies persisters. addMetadata
	 * true and exposed false also makes it current-saved and registers stage and report metadata
	 * (doSaveCurrent). Both false only adds the version edge and the dataflow notice
	 * (doAddVersion). Both true skips current-saved but registers metadata (expose).
	 */
	private void doPersistDataflowVersion(final DataflowVersionDefinition dataflowVersionDefinition,
			final boolean addMetadata, final boolean exposed) {
		// Persist dataflow version definition
		entityManager.persist(dataflowVersionDefinition);

		// Create graph statement to merge version to flow
		GraphStatementBuilder graphStatementBuilder = graphProvider.getGraphStatementBuilder();
		// Both ends are matched by property: the dataflow by the version's name and the version by
		// its id, so the entity must be persisted first and the dataflow vertex must already
		// exist.
		GraphStatement graphStatement = graphStatementBuilder
				.match(Criteria.match(ALIAS0, "platform_Dataflow")
						.vertexProperties(Property.eq(
								"name", dataflowVersionDefinition.getName())))
				.match(Criteria
						.match("n1", "platform_DataflowVersion")
						.vertexProperties(Property.eq("id",
								dataflowVersionDefinition.getId())))
				.with(Results.alias(ALIAS0), Results.alias("n1"))
				.merge(ALIAS0, "version", "n1");

		// Merge version with flow
		graphProvider.getGraph().execute(graphStatement);

		// If not exposed

		if (addMetadata && !exposed) {
			// Make version the current saved version
			graphStatement = graphStatementBuilder
					.match(Criteria.match(ALIAS0, "platform_Dataflow")
							.vertexProperties(Property.eq("name",
									dataflowVersionDefinition.getName())))
					.match(Criteria
							.match("n1", "platform_DataflowVersion")
							.vertexProperties(Property.eq("id",
									dataflowVersionDefinition.getId())))
					.with(Results.alias(ALIAS0), Results.alias("n1"))
					.merge(ALIAS0, "currentSaved", "n1");

			// Merge rather than create keeps re-saving under the same id from adding a second
			// currentSaved edge to the same version.
			graphProvider.getGraph().execute(graphStatement);
		}

		// Call dataflow persisters
		callDataflowPersisters(dataflowVersionDefinition, exposed);

		// Persist dataflow version stages and reports
		if (addMetadata) {
			// Stage and report metadata are registered only when addMetadata is set, so versions
			// added by doAddVersion leave no stage or report records.
			doPersistDataflowStages(dataflowVersionDefinition);
			doPersistDataflowReports(dataflowVersionDefinition);
		}
	}

	/**
	 * Calls the dataflow metadata persisters for the given dataflow version.
	 * 
	 * @param dataflowVersionDefinition The version definition that is being persisted.
	 * @param exposed Whether or not the dataflow is exposed.
	 */
	@SystemMethod
	private void callDataflowPersisters(final DataflowVersionDefinition dataflowVersionDefinition,
			final boolean exposed) {
		// Call dataflow persisters
		List<MetadataPersister<DataflowInfo>> dataflowPersisters = metadataPersisterProvider
				.getMetadataPersisters(DataflowInfo.class, "*");
		// A null list means no dataflow persister is registered, and the call is skipped.
		if (dataflowPersisters != null) {
			// One DataflowInfo is built and shared by every persister, carrying the version id,
			// name, type and exposed flag.
			DataflowInfo dataflowInfo = new DataflowInfo(dataflowVersionDefinition.getId(),
					dataflowVersionDefinition.getName(), dataflowVersionDefinition.getType(), exposed);

			dataflowPersisters.forEach(sp -> sp.persist(dataflowInfo));
		}
	}

	/**
	 * For each stage, fetches the persisters registered under that stage's type name and hands
	 * each a DataflowStageInfo. It then recurses into child dataflow versions. Example: stages A
	 * and B, where B holds a child version with stage C, are reported in the order A, B, C.
	 */
	@SystemMethod
	private void doPersistDataflowStages(final DataflowVersionDefinition dataflowVersionDefinition) {

		// Call the stage persister for each of the dataflow's stages
		dataflowVersionDefinition.getStages().forEach(stage -> {

			String stageTypeName = stage.getStageName();
			// Unknown stage metadata is allowed; the stage interface is then passed as null.
			StageMetadata stageMetadata = stageDescriptorProvider.getStage(stageTypeName);

			// Persisters are looked up per stage by its type name, not with the wildcard key used
			// for dataflows and reports.
			List<MetadataPersister<DataflowStageInfo>> stagePersisters = metadataPersisterProvider
					.getMetadataPersisters(DataflowStageInfo.class, stageTypeName);
			if (stagePersisters != null) {
				stagePersisters
						.forEach(sp -> sp.persist(new DataflowStageInfo(stage.getId(), stage
								.getStageName(), stage.getSettings(), stage.getOptions(),
								(stageMetadata != null) ? stageMetadata.getStageInterface() : null)));
			}
		});

		// Recursion goes only through stages that carry a child version, so nesting depth equals
		// the depth of child dataflows.
		dataflowVersionDefinition
				.getStages()
				.stream()
				.filter(stage -> (stage.getChildDataflowVersionDefinition() != null))
				.forEach(
						stage -> doPersistDataflowStages(stage.getChildDataflowVersionDefinition()));
	}

	/**
	 * Registers each report with every report persister under the wildcard key, then recurses into
	 * child dataflow versions through their stages.
	 */
	@SystemMethod
	private void doPersistDataflowReports(final DataflowVersionDefinition dataflowVersionDefinition) {

		if (dataflowVersionDefinition == null) {
			throw new IllegalArgumentException("dataflowVersionId cannot be null");
		}

		// Call report persister for each of the dataflow's reports
		dataflowVersionDefinition.getReports().forEach(report -> {

			// The persister list is fetched again for each report; a null list skips that report.
			List<MetadataPersister<DataflowReportInfo>> reportPersisters = metadataPersisterProvider
					.getMetadataPersisters(DataflowReportInfo.class, "*");
			if (reportPersisters != null) {
				reportPersisters
						.forEach(persister -> persister.persist(new DataflowReportInfo(report
								.getId(), report.getReportTemplateName(), report
								.getDataSourceConnectionName())));
			}
		});

		// Call the report persisters of sub-dataflows
		dataflowVersionDefinition
				.getStages()
				.stream()
				.filter(stage -> (stage.getChildDataflowVersionDefinition() != null))
				.forEach(
						stage -> doPersistDataflowReports(stage.getChildDataflowVersionDefinition()));
	}

	/**
	 * Gives the whole version tree fresh ids before storing it as a non-current version, so it
	 * does not overwrite entities stored under the ids the caller passed in.
	 */
	private void doAddVersion(final DataflowVersionDefinition dataflowVersionDefinition) {
		if (dataflowVersionDefinition == null) {
			throw new IllegalArgumentException("dataflowVersionDefinition cannot be null");
		}

		// Reset all ids for the dataflow being added
		resetIds(dataflowVersionDefinition);

		// Persist dataflow version for versioning
		doPersistDataflowVersion(dataflowVersionDefinition, false, false);
	}

	/**
	 * Withdraws stage and report metadata, notifies the dataflow persisters of the removal, then
	 * deletes the version entity by id. A null definition is a no-op, which callers rely on when
	 * no version is found.
	 */
	private void doRemoveDataflowVersion(final DataflowVersionDefinition dataflowVersionDefinition,
			final boolean exposed) {
		if (dataflowVersionDefinition == null) {
			return;
		}

		// Metadata is withdrawn while the definition is still in hand, before its entity is
		// deleted.
		doRemoveDataflowStages(dataflowVersionDefinition);
		doRemoveDataflowReports(dataflowVersionDefinition);
		callRemoveDataflowVersionPersisters(dataflowVersionDefinition, exposed);

		entityManager.remove(DataflowVersionDefinition.class, dataflowVersionDefinition.getId());
	}

	@SystemMethod
	private void callRemoveDataflowVersionPersisters(final DataflowVersionDefinition dataflowVersionDefinition,
			final boolean exposed) {
		// Notify the dataflow persisters of the version removal
		List<MetadataPersister<DataflowInfo>> dataflowPersisters = metadataPersisterProvider
				.getMetadataPersisters(DataflowInfo.class, "*");
		// A null list means no dataflow persister is registered, and the notice is skipped.
		if (dataflowPersisters != null) {
			DataflowInfo dataflowInfo = new DataflowInfo(dataflowVersionDefinition.getId(),
					dataflowVersionDefinition.getName(), dataflowVersionDefinition.getType(), exposed);
			// Persisters get remove, the counterpart of the persist call in
			// callDataflowPersisters, with the same DataflowInfo fields.
			dataflowPersisters.forEach(sp -> sp.remove(dataflowInfo));
		}
	}

	/**
	 * Mirror of doPersistDataflowStages that calls remove with the same DataflowStageInfo fields,
	 * recursing through child versions in the same order.
	 */
	@SystemMethod
	private void doRemoveDataflowStages(final DataflowVersionDefinition dataflowVersionDefinition) {

		// Call the stage persister for each of the dataflow's stages
		dataflowVersionDefinition.getStages().forEach(stage -> {

			String stageTypeName = stage.getStageName();
			StageMetadata stageMetadata = stageDescriptorProvider.getStage(stageTypeName);

			List<MetadataPersister<DataflowStageInfo>> stagePersisters = metadataPersisterProvider
					.getMetadataPersisters(DataflowStageInfo.class, stageTypeName);
			if (stagePersisters != null) {
				stagePersisters
						.forEach(sp -> sp.remove(new DataflowStageInfo(stage.getId(), stage
								.getStageName(), stage.getSettings(), stage.getOptions(),
								(stageMetadata != null) ? stageMetadata.getStageInterface() : null)));
			}
		});

		dataflowVersionDefinition
				.getStages()
				.stream()
				.filter(stage -> (stage.getChildDataflowVersionDefinition() != null))
				.forEach(
						stage -> doRemoveDataflowStages(stage.getChildDataflowVersionDefinition()));
	}

	/**
	 * Mirror of doPersistDataflowReports that calls remove. There is no null check here, so
	 * callers must pass a loaded definition.
	 */
	@SystemMethod
	private void doRemoveDataflowReports(final DataflowVersionDefinition dataflowVersionDefinition) {

		// Call report persister for each of the dataflow's reports
		dataflowVersionDefinition.getReports().forEach(report -> {

			List<MetadataPersister<DataflowReportInfo>> reportPersisters = metadataPersisterProvider
					.getMetadataPersisters(DataflowReportInfo.class, "*");
			if (reportPersisters != null) {
				reportPersisters
						.forEach(persister -> persister.remove(new DataflowReportInfo(report
								.getId(), report.getReportTemplateName(), report
								.getDataSourceConnectionName())));
			}
		});

		// Call the report persisters of sub-dataflows
		dataflowVersionDefinition
				.getStages()
				.stream()
				.filter(stage -> (stage.getChildDataflowVersionDefinition() != null))
				.forEach(
						stage -> doRemoveDataflowReports(stage.getChildDataflowVersionDefinition()));
	}

	/**
	 * Returns the id of the version reached from the named dataflow by an outgoing edge of the
	 * given type, such as currentSaved or exposed, or null when no such edge exists. If several
	 * match, the first row wins.
	 */
	private String findVersionId(final String dataflowName, final String type) {
		// Ensure dataflowName was passed in
		if (dataflowName == null) {
			throw new IllegalArgumentException("dataflowName cannot be null");
		}

		GraphStatement existsMatch = graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, "platform_Dataflow")
						.vertexProperties(Property.eq("name", dataflowName))
						.relatesTo(Direction.OUTGOING, "n1", type)
						.vertex("n2", "platform_DataflowVersion"))
				.returnValue(Results.field("n2", "id").as("id"));

		Graph graph = graphProvider.getGraph();

		// Execute
		GraphAggregateResult result = graph.aggregateQuery(existsMatch);

		Iterator<Map<String, Object>> iterator = result.iterator();
		// No rows means either an unknown dataflow or no edge of that type.
		if (iterator.hasNext() == false) {
			return null;
		}

		Map<String, Object> results = result.iterator().next();

		return (String) results.get("id");
	}

	/**
	 * Overwrites every id in the version tree with a new random UUID: the version, each stage and
	 * its ports, child versions recursively, channels, inputs with their output ports, outputs
	 * with their input ports, and reports with their inputs. Every input must have an output port
	 * and every output an input port, since they are dereferenced without checks.
	 */
	private void resetIds(final DataflowVersionDefinition dataflowVersionDefinition) {
		dataflowVersionDefinition.setId(UUID.randomUUID().toString());

		dataflowVersionDefinition.getStages().forEach(stage -> {
			stage.setId(UUID.randomUUID().toString());

			stage.getInputPorts().forEach(port -> port.setId(UUID.randomUUID().toString()));
			stage.getOutputPorts().forEach(port -> port.setId(UUID.randomUUID().toString()));

			DataflowVersionDefinition childDataflow = stage.getChildDataflowVersionDefinition();
			// Child versions get fresh ids too, so a nested copy shares no id with its source.
			if (childDataflow != null) {
				resetIds(childDataflow);
			}
		});

		dataflowVersionDefinition.getChannels().forEach(channel -> channel.setId(UUID.randomUUID().toString()));

		dataflowVersionDefinition.getInputs().forEach(port -> {
			port.setId(UUID.randomUUID().toString());
			port.getOutputPort().setId(UUID.randomUUID().toString());
		});

		dataflowVersionDefinition.getOutputs().forEach(port -> {
			port.setId(UUID.randomUUID().toString());
			port.getInputPort().setId(UUID.randomUUID().toString());
		});

		dataflowVersionDefinition.getReports().forEach(report -> {
			report.setId(UUID.randomUUID().toString());

			report.getReportInputs().forEach(input -> input.setId(UUID.randomUUID().toString()));
		});
	}

	/**
	 * Fills in random UUIDs only where ids are null, keeping existing ids so a re-saved current
	 * version overwrites the same stored objects. It walks the same tree as resetIds, but skips a
	 * missing inner port on dataflow inputs and outputs.
	 */
	private void setIds(final DataflowVersionDefinition dataflowVersionDefinition) {
		if (dataflowVersionDefinition.getId() == null) {
			dataflowVersionDefinition.setId(UUID.randomUUID().toString());
		}

		dataflowVersionDefinition.getStages().forEach(stage -> {
			if (stage.getId() == null) {
				stage.setId(UUID.randomUUID().toString());
			}

			stage.getInputPorts().forEach(port -> {
				if (port.getId() == null) {
					port.setId(UUID.randomUUID().toString());
				}
			});

			stage.getOutputPorts().forEach(port -> {
				if (port.getId() == null) {
					port.setId(UUID.randomUUID().toString());
				}
			});

			DataflowVersionDefinition childDataflow = stage.getChildDataflowVersionDefinition();
			if (childDataflow != null) {
				setIds(childDataflow);
			}
		});

		dataflowVersionDefinition.getChannels().forEach(channel -> {
			if (channel.getId() == null) {
				channel.setId(UUID.randomUUID().toString());
			}
		});

		dataflowVersionDefinition.getInputs().forEach(port -> {
			if (port.getId() == null) {
				port.setId(UUID.randomUUID().toString());
			}

			// Unlike resetIds, a missing inner port is tolerated here.
			if (port.getOutputPort() != null && port.getOutputPort().getId() == null) {
				port.getOutputPort().setId(UUID.randomUUID().toString());
			}
		});

		dataflowVersionDefinition.getOutputs().forEach(port -> {
			if (port.getId() == null) {
				port.setId(UUID.randomUUID().toString());
			}
			if (port.getInputPort() != null && port.getInputPort().getId() == null) {
				port.getInputPort().setId(UUID.randomUUID().toString());
			}
		});

		dataflowVersionDefinition.getReports().forEach(report -> {
			if (report.getId() == null) {
				report.setId(UUID.randomUUID().toString());
			}

			report.getReportInputs().forEach(input -> {
				if (input.getId() == null) {
					input.setId(UUID.randomUUID().toString());
				}
			});
		});
	}

	/**
	 * Counts every dataflow definition entity, whether or not it has a current-saved version.
	 */
	public long countDataflows() {
		Select select = entityManager.createStatementBuilder().selectAggregate(DataflowDefinition.class)
				.count(COUNT);

		Query<AggregateResult> query = entityManager.createQuery(select);
		// The aggregate row carries the count under the COUNT alias, cast straight to long.
		return (long) query.execute().getOne().get(COUNT);
	}

	/**
	 * Counts dataflows whose name or current-saved version name contains the search text, ignoring
	 * case. A null result gives 0.
	 */
	public long countDataflows(final String search) {
		// Build the statement to get the count
		GraphStatement graphStatement = countListFindQuery(search);

		GraphAggregateResult result = graphProvider.getGraph().aggregateQuery(graphStatement);

		long count = 0;
		if (result != null) {
			Map<String, Object> results = result.iterator().next();
			count = (long) results.get(COUNT);
		}

		return count;

	}

	/**
	 * Builds the search or list-all query, runs it and assembles one descriptor per row. Each
	 * result column comes back as its own list, so row i is read from index i of every list.
	 */
	private List<FlowListDescriptor> listDescriptors(final int limit, final int skip, final String search,
			final String orderBy, final boolean ascending) {
		GraphStatement graphStatement;

		// Null and empty searches both take the unfiltered path, the same split that countAll
		// uses.
		if (search != null && !search.isEmpty()) {
			graphStatement = listFindQuery(limit, skip, search, getOrderBy(orderBy, ascending));
		} else {
			graphStatement = listAllDataflowsQuery(limit, skip, getOrderBy(orderBy, ascending));
		}

		// Query the graph
		GraphResult result = graphProvider.getGraph().query(graphStatement);

		List<FlowListDescriptor> flowListDescriptors = new ArrayList<FlowListDescriptor>();
		if (result != null) {
			List<String> ids = result.get("id", String.class);
			List<String> names = result.get("name",
					String.class);
			List<String> types = result.get("type",
					String.class);
			List<String> checkedOutBy = result.get(CHECKED_OUT_BY, String.class);
			List<String> exposedVersionID = result.get(EXPOSED_VERSION_ID, String.class);
			List<String> exposedVersionName = result.get(VERSION_NAME, String.class);
			List<Long> lastModifiedDate = result.get("lastModifiedDate",
					Long.class);
			List<String> entityTypes = result.get("entityType",
					String.class);

			for (int index = 0; index < ids.size(); index++) {
				// Rows with a null id are skipped.
				if (ids.get(index) != null) {
					FlowListDescriptor flowListDescriptor = new FlowListDescriptor();
					flowListDescriptor.setId(ids.get(index));
					flowListDescriptor.setName(names.get(index));
					flowListDescriptor.setType(types.get(index));
					flowListDescriptor.setEntityType(entityTypes.get(index));
					flowListDescriptor.setCheckedOutUser(checkedOutBy.get(index));
					// A dataflow counts as exposed exactly when the optional exposed match
					// produced a version id.
					flowListDescriptor.setExposed(exposedVersionID.get(index) != null);
					flowListDescriptor.setExposedVersionId(exposedVersionID.get(index));
					flowListDescriptor.setExposedVersionName(exposedVersionName.get(index));
					// The current-saved version must carry lastModifiedDate, because the Long is
					// unboxed into the Date constructor as epoch milliseconds.
					Date date = new Date(lastModifiedDate.get(index));
					flowListDescriptor.setLastModifiedDate(date);
					flowListDescriptors.add(flowListDescriptor);
				}
			}
		}

		return flowListDescriptors;
	}

	/**
	 * Lists dataflows that have a current-saved version, with optional checkout holder and exposed
	 * version. The optional matches let dataflows without those edges still appear with null
	 * columns. Ordering, skip and limit apply after the distinct projection.
	 */
	private GraphStatement listAllDataflowsQuery(final int limit, final int skip, final OrderBy orderByField) {
		return graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, PLATFORM_FLOW_NAME)
						.relatesTo(Direction.OUTGOING, "", "currentSaved")
						.vertex("n1", PLATFORM_VERSION_NAME))
				.where(Operators.eq(Operands.field(ALIAS0, "entityType"),
						Operands.value(EntityType.Dataflow.name())))
				.optionalMatch(Criteria.match(ALIAS0)
						.relatesTo(Direction.OUTGOING, "", "checkedOut")
						.vertex("n2", PLATFORM_USER_ACCOUNT_NAME))
				.optionalMatch(Criteria.match(ALIAS0)
						.relatesTo(Direction.OUTGOING, "", "exposed")
						.vertex("n3", PLATFORM_VERSION_NAME))
				.returnValue(Results.distinct(Operands.field(ALIAS0, "id")).as("id"),
						Results.field(ALIAS0, "name").as("name"),
						Results.field("n1", "type").as("type"),
						Results.field(ALIAS0, "entityType").as(
								"entityType"),
						Results.field("n2", "name").as(CHECKED_OUT_BY),
						Results.field("n3", "id").as(EXPOSED_VERSION_ID),
						Results.field("n3", VERSION_NAME).as(VERSION_NAME),
						Results.field("n1", "lastModifiedDate").as(
								"lastModifiedDate"))
				.orderBy(orderByField)
				.skip(skip)
				.limit(limit);
	}

	/**
	 * Same projection and paging as listAllDataflowsQuery, filtered to dataflows whose name or
	 * current-saved version name contains the search text in lower case. Example: search "Geo"
	 * becomes "geo" and matches a dataflow named "MyGeocoder".
	 */
	private GraphStatement listFindQuery(final int limit, final int skip, final String search,
			final OrderBy orderByField) {
		// Build operator for dataflow type check
		Operator operatorDataflowType = Operators.eq(
				Operands.field(ALIAS0, "entityType"),
				Operands.value(EntityType.Dataflow.name()));

		// Both sides are lowered, the field in the query and the search text in Java, so the match
		// ignores case.
		Operator operatorContainsName = Operators.contains(
				Operands.toLower(Operands.field(ALIAS0, "name")),
				search.toLowerCase());
		Operator operatorContainsType = Operators.contains(Operands.toLower(Operands.field("n1", "name")),
				search.toLowerCase());

		// The with clause after the filter carries only n0 and n1 forward into the optional
		// matches.
		return graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, PLATFORM_FLOW_NAME)
						.relatesTo(Direction.OUTGOING, "", "currentSaved")
						.vertex("n1", PLATFORM_VERSION_NAME))
				.where(Operators.and(operatorDataflowType,
						Operators.or(operatorContainsName, operatorContainsType)))
				.with(Results.alias(ALIAS0), Results.alias("n1"))
				.optionalMatch(Criteria.match(ALIAS0)
						.relatesTo(Direction.OUTGOING, "", "checkedOut")
						.vertex("n2", PLATFORM_USER_ACCOUNT_NAME))
				.optionalMatch(Criteria.match(ALIAS0)
						.relatesTo(Direction.OUTGOING, "", "exposed")
						.vertex("n3", PLATFORM_VERSION_NAME))
				.returnValue(Results.distinct(Operands.field(ALIAS0, "id")).as("id"),
						Results.field(ALIAS0, "name").as("name"),
						Results.field("n1", "type").as("type"),
						Results.field(ALIAS0, "entityType").as(
								"entityType"),
						Results.field("n2", "name").as(CHECKED_OUT_BY),
						Results.field("n3", "id").as(EXPOSED_VERSION_ID),
						Results.field("n3", VERSION_NAME).as(VERSION_NAME),
						Results.field("n1", "lastModifiedDate").as(
								"lastModifiedDate"))
				.orderBy(orderByField)
				.skip(skip)
				.limit(limit);
	}

	/**
	 * The same match and filter as listFindQuery without optional matches or paging, so the count
	 * covers the rows that query pages through.
	 */
	private GraphStatement countListFindQuery(final String search) {
		// Build operator for dataflow type check
		Operator operatorDataflowType = Operators.eq(Operands.field(ALIAS0,
				"entityType"), Operands.value(EntityType.Dataflow.name()));

		Operator operatorContainsName = Operators.contains(
				Operands.toLower(Operands.field(ALIAS0, "name")),
				search.toLowerCase());
		Operator operatorContainsType = Operators.contains(Operands.toLower(Operands.field("n1", "name")),
				search.toLowerCase());

		return graphProvider.getGraphStatementBuilder()
				.match(Criteria.match(ALIAS0, PLATFORM_FLOW_NAME)
						.relatesTo(Direction.OUTGOING, "", "currentSaved")
						.vertex("n1", PLATFORM_VERSION_NAME))
				.where(Operators.and(operatorDataflowType,
						Operators.or(operatorContainsName, operatorContainsType)))
				.returnValue(Results.count().as(COUNT));
	}

	/**
	 * Maps a sort key to an order on the aliases used by the listing queries, falling back to the
	 * dataflow name for unknown keys. orderBy must not be null, since a switch on a null String
	 * throws NullPointerException.
	 */
	private OrderBy getOrderBy(final String orderBy, final boolean ascending) {
		OrderBy orderByField;
		switch (orderBy) {
		case "name":
			// Text keys are lowered so sorting ignores case.
			orderByField = OrderBy.orderBy(
					Operands.toLower(Operands.field(ALIAS0, "name")), ascending);
			break;
		case "type":
			orderByField = OrderBy.orderBy(Operands.toLower(Operands.field("n1", "type")),
					ascending);
			break;
		case "lastModifiedDate":
			// The date is numeric and is ordered as stored, without lowering.
			orderByField = OrderBy.orderBy(
					Operands.field("n1", "lastModifiedDate"), ascending);
			break;
		case CHECKED_OUT_BY:
			// n2 is the optional checkout holder, so dataflows that are not checked out sort on a
			// null value.
			orderByField = OrderBy.orderBy(
					Operands.toLower(Operands.field("n2", "name")), ascending);
			break;
		default:
			orderByField = OrderBy.orderBy(
					Operands.toLower(Operands.field(ALIAS0, "name")), ascending);
			break;
		}
		return orderByField;
	}
}
