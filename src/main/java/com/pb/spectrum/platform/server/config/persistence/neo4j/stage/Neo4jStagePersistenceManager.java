/*
 * Stores stage type definitions as graph vertices labelled platform_Stage. Saving, deleting and
 * finding by name go through the inherited CRUD support; id lookup and links to dataflow versions
 * use graph statements built here. Before a save, a definition without an id takes the id already
 * stored for its name, or a new random UUID. Adding a link merges two edges, one in each
 * direction, between the named stage and a dataflow version. Removing collects the stage's
 * matching edges to any dataflow version and deletes them one by one.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.stage;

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
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.platform.server.config.api.stage.StageTypeDefinition;
import com.pb.spectrum.platform.server.config.persistence.api.stage.StagePersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class Neo4jStagePersistenceManager extends GraphCrudPersistenceManagerSupport<StageTypeDefinition, String> implements StagePersistenceManager {

   private static final Logger logger = LoggerFactory.getLogger(Neo4jStagePersistenceManager.class);

   private static final String                      STAGE_LABEL    = "platform_Stage";
   /**
    * Alias for the stage vertex in every graph statement built here; the other aliases (n1, n2,
    * n3) are written inline.
    */
   private static final String                      ALIAS0         = "n0";
   private static final String                      ID             = "id";
   private static final String                      NAME           = "name";

   /**
    * Used by every method that builds graph statements directly; the link methods also take their
    * statement builder from it.
    */
   private GraphProvider graphProvider;
   /**
    * Only save uses this injected builder, so it must be set before save is called with a null id.
    */
   private GraphStatementBuilder graphStatementBuilder;

   public Neo4jStagePersistenceManager() {
      super(StageTypeDefinition.class);
   }

   public void setGraphProvider(GraphProvider graphProvider) {
      this.graphProvider = graphProvider;
   }

   public void setGraphStatementBuilder(GraphStatementBuilder graphStatementBuilder) {
      this.graphStatementBuilder = graphStatementBuilder;
   }

   @Override
   @Transactional
   public StageTypeDefinition save(StageTypeDefinition stageTypeDefinition) {
      logger.debug("Stage saved: {}", stageTypeDefinition.getName());

      // If id not set, see if one is stored already
      // If stored by this name, reuse id, otherwise, generate an id
      if (stageTypeDefinition.getId() == null) {
         // Matches stage vertices whose name equals the definition's name and returns their id in
         // a column called id.
         GraphStatement graphStatement = graphStatementBuilder.match(Criteria.match(ALIAS0, STAGE_LABEL))
               .where(Operators.eq(Operands.field(ALIAS0, NAME), Operands.value(stageTypeDefinition.getName())))
               .returnValue(Results.field(ALIAS0, ID).as(ID));
         GraphResult result = graphProvider.getGraph().query(graphStatement);

         if (!result.isEmpty()) {
            // The definition now carries the same id as the vertex already stored under this name,
            // so the inherited save sees an existing id.
            String id = result.getOne(ID, String.class);
            stageTypeDefinition.setId(id);
         } else {
            stageTypeDefinition.setId(UUID.randomUUID().toString());
         }
      }
      // A caller-supplied id skips the name lookup entirely and is passed on unchanged.
      return super.save(stageTypeDefinition);
   }

   @Override
   @Transactional
   public void deleteByName(String stageName) {
      // A null name is rejected before anything is logged or queried.
      if (stageName == null) {
         throw new IllegalArgumentException("stageName cannot null");
      }
      logger.debug("Stage deleted: {}", stageName);
      // The name is bound through a bind marker and addParameter, so it travels as a value and not
      // as statement text.
      Delete delete = createDelete()
            .where(
                  StatementBuilder.eq(NAME, StatementBuilder.bindMarker()))
            .addParameter(stageName);
      delete(delete);
   }

   @Override
   @Transactional
   public StageTypeDefinition findByName(String stageName) {
      if (stageName == null) {
         throw new IllegalArgumentException("stageName cannot null");
      }
      // Same name filter as deleteByName, built as a select; findBySelect produces the single
      // definition returned.
      Select select = createSelect()
            .where(
                  StatementBuilder.eq(NAME, StatementBuilder.bindMarker()))
            .addParameter(stageName);
      return findBySelect(select);
   }

   @Override
   public void removeRelationshipStageDataflowVersion(String stageName) {
      Graph graph = graphProvider.getGraph();
      // Matches the named stage joined in either direction by an edge bound to n1, of type
      // stageDataflow or dataflowStage, to a platform_DataflowVersion vertex, and returns those
      // edges.
      GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .match(Criteria.match(ALIAS0,STAGE_LABEL)
                  .vertexProperties(Property.eq(NAME, stageName))
                  .relatesTo(Direction.BOTH,"n1","stageDataflow", "dataflowStage")
                  .vertex("n2", "platform_DataflowVersion"))
            .with(Results.alias("n1"))
            .returnValue(Results.alias("n1"));

      GraphResult result = graph.execute(graphStatement);
      // No link to any dataflow version means there is nothing to remove.
      if(result.isEmpty())
         return;

      List<Edge> edges = result.get("n1", Edge.class);
      for(Edge edge : edges) {
         // Each edge is removed individually through the graph rather than by a delete statement.
         graph.remove(edge);
      }
   }

   @Override
   public void addRelationshipStageDataflowVersion(String stageName, String dataflowId) {
      // Merge relationship from the stage to the dataflow version
      logger.debug("Adding subflow link to exposed dataflow: {}", stageName);
      Graph graph = graphProvider.getGraph();
      // Stage and version are matched separately, by name and by id, and carried forward with
      // with, so the merge applies only to that pair.
      GraphStatement graphStatement = graphProvider.getGraphStatementBuilder()
            .match(Criteria.match(ALIAS0, STAGE_LABEL).vertexProperties(Property.eq(NAME, stageName)))
            .match(Criteria.match("n3", "platform_DataflowVersion").vertexProperties(Property.eq(ID, dataflowId)))
            .with(Results.alias(ALIAS0), Results.alias("n3"))
            .merge(ALIAS0, "stageDataflow", "n3");
      graph.execute(graphStatement);

      // Merge relationship from the dataflow version back to the stage
      logger.debug("Adding subflow link from exposed dataflow: {}", stageName);
      // The reverse edge needs its own statement because each merge creates one directed edge;
      // removeRelationshipStageDataflowVersion matches both types.
      graphStatement = graphProvider.getGraphStatementBuilder()
            .match(Criteria.match(ALIAS0, STAGE_LABEL).vertexProperties(Property.eq(NAME, stageName)))
            .match(Criteria.match("n3", "platform_DataflowVersion").vertexProperties(Property.eq(ID, dataflowId)))
            .with(Results.alias(ALIAS0), Results.alias("n3"))
            .merge("n3", "dataflowStage",ALIAS0);
      graph.execute(graphStatement);
   }

}
