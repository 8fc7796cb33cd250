package com.pb.spectrum.platform.server.config.persistence.neo4j.dataflow;

import com.pb.spectrum.platform.server.config.persistence.neo4j.PersistenceConstants;

/**
 * Contains all property keys and constants related to persistence of Dataflow vertices
 * in Neo4j.<br/>
 * Label Keys need to be defined as constants which match the pattern <span style="color:red">XXX_LABEL</span>
 */
public interface DataflowPersistenceConstants extends PersistenceConstants {

  // --- LABEL KEYS NEED TO BE DEFINED AS CONSTANTS WHICH MATCH THE PATTERN XXX_LABEL
  /**
   * The label for DataflowVersion {@link com.pb.spectrum.api.metadata.graph.Vertex} objects in the
   * graph.
   */
  String DATAFLOW_VERSION_LABEL = "platform_DataflowVersion";

  /**
   * The label for DataflowStage {@link com.pb.spectrum.api.metadata.graph.Vertex} objects in the
   * graph.
   * 
   * This typically represents a Dataflow stage that has been assigned within a container Dataflow
   * </p>
   * A Dataflow stage and a Stage Vertex are highly related. But not all stages in a Dataflow are Stages
   * (example stages that take input or provide output data like read, view, logging etc are not Stages).
   */
  String DATAFLOW_STAGE_LABEL = "platform_DataflowStage";

  /**
   * The label for DataflowReport {@link com.pb.spectrum.api.metadata.graph.Vertex} objects in the
   * graph.
   */
  String DATAFLOW_REPORT_LABEL = "platform_DataflowReport";

  /**
   * The label for ReportTemplate {@link com.pb.spectrum.api.metadata.graph.Vertex} objects in the
   * graph.
   */
  String REPORT_TEMPLATE_LABEL = "platform_ReportTemplate";

  /**
   * The label for Stage {@link com.pb.spectrum.api.metadata.graph.Vertex} objects in the
   * graph.
   */
  String STAGE_LABEL = "platform_Stage";

  // --- RELATION KEYS

  /**
   * The label for {@link com.pb.spectrum.api.metadata.graph.Edge} objects which maps the Stage node with the Dataflow Stage 
   * node which while using this Stage has been assigned 
   */
  String STAGE_TYPE = "stageType";

  /**
   * The label for {@link com.pb.spectrum.api.metadata.graph.Edge} objects which maps the Stage node with the Dataflow Stage 
   * node which while using this Stage has been assigned. This is for the cases where a Dataflow stage has been used within the 
   * container Dataflow.
   */
  String STAGE_TYPE_DATAFLOW = "stageTypeDataflow";

  /**
   * The label for {@link com.pb.spectrum.api.metadata.graph.Edge} objects which map the reports and report templates
   */
  String REPORT_TYPE = "reportType";

  /**
   * The label for {@link com.pb.spectrum.api.metadata.graph.Edge} objects which map the stage and dataflow in which the 
   * stage belongs.
   */
  String STAGE_DATAFLOW = "stageDataflow";

  // --- APPLICABLE <VERTEX>/<EDGE> - PROPERTY KEYS
  /**
   * The key for a property on a dataflow stage vertex which contains the name of the stage id 
   * which we are referrencing from the Dataflow-Stage in which this is used
   */
  String DATAFLOW_STAGE = "dataflowStage";

  /**
   * Constant for type in edge
   */
  String TYPE = "type";

  /**
   * Constant for icon in stage vertex
   */
  String ICON = "icon";

  /**
   * The key for a property on the edge connecting dataflow to its version 
   */
  String PUBLISHED = "published";

  /**
   * The key for a property on the stage vertex
   */
  String STAGE_ID = "stageId";

  /**
   * The key for a property on the stage vertex
   */
  String SERVER_ID = "serverId";

  /**
   * The key for a property on the stage vertex
   */
  String STAGE_LABEL_NAME = "stageLabel";

  /**
   * The key for a property on the dataflow stage vertex
   */
  String STAGE_NAME = "stageName";

  /**
   * The label for edges leading from a dataflow stage to a child dataflow
   */
  String CHILD_DATAFLOW = "childDataflow";

  /**
   * The key for the report template name property
   */
  String REPORT_TEMPLATE_NAME = "reportTemplateName";

  /**
   * The key for the label property
   */
  String LABEL = "label";

  /**
   * The key for the versions property
   */
  String VERSIONS = "versions";

  /**
   * Constants for saving Dataflow
   */
  String DATAFLOW = "Dataflow";

  /**
   * Constants for saving Stage
   */
  String STAGE = "stage";

}
