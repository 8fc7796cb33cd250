/*
 * Routes version operations on flow entities to a provider chosen by entity type. Loading and
 * removing a version first read the entityType of the platform_Flow vertex linked to the version
 * by an incoming version edge, then pass the id to that type's provider. Adding uses the type the
 * version already carries. Listing runs a stored procedure whose rows the entity manager maps to
 * descriptors, and updating metadata sets name and comment directly on the version vertex.
 * initialize registers Version with the entity manager.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.versioning;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.graph.Direction;
import com.pb.spectrum.api.persistence.graph.GraphProvider;
import com.pb.spectrum.api.persistence.graph.query.Criteria;
import com.pb.spectrum.api.persistence.graph.query.GraphResult;
import com.pb.spectrum.api.persistence.graph.query.GraphStatement;
import com.pb.spectrum.api.persistence.graph.query.GraphStatementBuilder;
import com.pb.spectrum.api.persistence.graph.query.Operands;
import com.pb.spectrum.api.persistence.graph.query.Parameter;
import com.pb.spectrum.api.persistence.graph.query.Property;
import com.pb.spectrum.api.persistence.graph.query.Results;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;
import com.pb.spectrum.platform.server.config.api.versioning.VersionDescriptor;
import com.pb.spectrum.platform.server.config.persistence.api.versioning.VersionPersistenceException;
import com.pb.spectrum.platform.server.config.persistence.api.versioning.VersionPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.api.versioning.VersionPersistenceProvider;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class Neo4jVersionPersistenceManager implements VersionPersistenceManager<Version>  {
   private static final Logger logger = LoggerFactory.getLogger(Neo4jVersionPersistenceManager.class);

   private static final String                      VERSION_LABEL = "platform_Version";
   private static final String                      FLOW_LABEL = "platform_Flow";
   private static final String                      ALIAS0 = "n0";
   private static final String                      ALIAS1 = "n1";
   private static final String                      ID = "id";
   private static final String                      VERSION_NAME = "versionName";
   private static final String                      VERSION_COMMENT = "versionComment";
   private static final String                      VERSION = "version";
   private static final String ENTITY_NAME = "entityName";
   private static final String ENTITY_TYPE = "entityType";

   /**
    * Keyed by entity type; a type with no entry makes getPersistenceManager throw.
    */
   private Map<EntityType, VersionPersistenceProvider<Version>> versionPersistenceProviders;
   private EntityManager entityManager;
   private GraphProvider graphProvider;
   /**
    * Used by getEntityType, listVersions and updateVersionMetadata; the provider methods never see
    * it.
    */
   private GraphStatementBuilder graphStatementBuilder;

   public void setVersionPersistenceProviders(Map<EntityType, VersionPersistenceProvider<Version>> versionPersistenceProviders) {
      this.versionPersistenceProviders = versionPersistenceProviders;
   }

   public void setEntityManager(EntityManager entityManager) {
      this.entityManager = entityManager;
   }

   public void setGraphProvider(GraphProvider graphProvider) {
      this.graphProvider = graphProvider;
   }

   public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
      this.graphStatementBuilder = graphStatementBuilder;
   }

   public void initialize() {
      entityManager.registerEntity(Version.class);
   }

   @Override
   @Transactional
   public Version loadVersion(String versionId) {
      // A version id with no owning flow fails in getEntityType with VersionPersistenceException,
      // so it never reaches a provider.
      EntityType entityType = getEntityType(versionId);
      return getPersistenceManager(entityType).loadVersion(versionId);
   }

   @Override
   @Transactional
   public EntityType getEntityType(String versionId) {
      if (versionId == null) {
         throw new IllegalArgumentException("versionId cannot be null");
      }

      // Follows an unnamed incoming version edge from the version vertex, matched by id, to its
      // platform_Flow vertex and returns that flow's entityType.
      GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match(ALIAS0, VERSION_LABEL)
                  .vertexProperties(Property.eq(ID, versionId))
                  .relatesTo(Direction.INCOMING, null, VERSION)
                  .vertex(ALIAS1, FLOW_LABEL))
            .returnValue(Results.field(ALIAS1, "entityType").as("entityType"));

      GraphResult result = graphProvider.getGraph().query(graphStatement);

      if (result.isEmpty()) {
         throw new VersionPersistenceException("Flow version does not exist: " + versionId);
      }

      String flowTypeStr = result.getOne("entityType", String.class);
      // valueOf is case-sensitive and throws IllegalArgumentException when the stored string names
      // no EntityType constant.
      return EntityType.valueOf(flowTypeStr);
   }

   @Override
   @Transactional
   public List<VersionDescriptor> listVersions(String entityName, EntityType entityType) {
      if (entityName == null) {
         throw new IllegalArgumentException("entityName cannot be null");
      }
      if (entityType == null) {
         throw new IllegalArgumentException("entityType cannot be null");
      }

      // Calls the spectrum.version.loadVersions procedure with the entity name and the enum
      // constant's name as named parameters.
      GraphStatement graphStatement = graphStatementBuilder.call("spectrum.version.loadVersions",
            Parameter.eq(ENTITY_NAME, entityName), Parameter.eq(ENTITY_TYPE, entityType.name()));
      // The entity manager turns each row of the procedure's result into a VersionDescriptor.
      Query<VersionDescriptor> query = entityManager.createQuery(graphStatement, VersionDescriptor.class);
      return query.execute().asList();
   }

   @Override
   @Transactional
   public String addVersion(Version version) {
      // The type comes from the version itself, not from the graph, so no flow lookup happens
      // before the provider is chosen.
      return getPersistenceManager(version.getEntityType()).addVersion(version);
   }

   @Override
   @Transactional
   public void updateVersionMetadata(String versionId, String name, String comment) {
      if (versionId == null) {
         throw new IllegalArgumentException("versionId cannot be null");
      }
      if (name == null) {
         throw new IllegalArgumentException("name cannot be null");
      }
      if (comment == null) {
         throw new IllegalArgumentException("comment cannot be null");
      }
      // Sets versionName and versionComment on the vertex with this id; unlike getEntityType,
      // nothing here checks that the vertex exists.
      GraphStatement graphStatement = graphStatementBuilder
            .match(Criteria.match(ALIAS0, VERSION_LABEL).vertexProperties(Property.eq(ID, versionId)))
            .set(Operands.field(ALIAS0,VERSION_NAME), name)
            .set(Operands.field(ALIAS0,VERSION_COMMENT), comment);
      graphProvider.getGraph().execute(graphStatement);
   }

   @Override
   @Transactional
   public void removeVersion(String versionId) {
      // Same two-step routing as loadVersion: resolve the type from the graph, then delegate.
      EntityType entityType = getEntityType(versionId);
      getPersistenceManager(entityType).removeVersion(versionId);
   }

   private VersionPersistenceProvider<Version> getPersistenceManager(EntityType entityType) {
      VersionPersistenceProvider<Version> persistenceProvider = versionPersistenceProviders.get(entityType);
      if (persistenceProvider != null) {
         return persistenceProvider;
      }
      // Reached when no provider is registered for the type, including a null type; the message
      // names the type.
      throw new IllegalArgumentException("Invalid entityType: " + entityType);
   }
}
