/*
 * Declares how dataflows and their versions are stored and queried. Dataflows are addressed by
 * name and versions by version id: addVersion returns the id that loadVersion, removeVersion,
 * isVersionExposed and expose take. loadCurrent and saveCurrent work on the current version, and
 * findCurrentSavedVersionId returns a string id for a dataflow name. Check-out ties a user name to
 * a dataflow, and checkIn takes a force flag and declares DataflowConfigurationException.
 */
package com.pb.spectrum.platform.server.config.persistence.api.dataflow;

import com.pb.spectrum.platform.server.config.api.dataflow.DataflowConfigurationException;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowDescriptor;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.exposure.ExposedEntityDescriptor;
import com.pb.spectrum.platform.server.config.api.flow.FlowListDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Stores dataflows, their versions, exposure and check-out state.
 */
public interface DataflowPersistenceManager {

    boolean exists(String dataflowName);

    DataflowDefinition load(String dataflowName);

    String save(DataflowDefinition dataflowDefinition);

    DataflowVersionDefinition loadCurrent(String dataflowName);

    String findCurrentSavedVersionId(String dataflowName);

    DataflowDescriptor loadCurrentDescriptor(String dataflowName);

    void saveCurrent(DataflowVersionDefinition dataflowVersionDefinition);

    DataflowVersionDefinition loadVersion(String versionId);

    String addVersion(DataflowVersionDefinition dataflowVersionDefinition);

    void removeVersion(String versionId);

    boolean isVersionExposed(String versionId);

    void adjustInputsForEWS(DataflowVersionDefinition dataflowVersionDefinition);

    /**
     * Paged listing: limit and page choose the slice, search filters, and orderBy with ascending
     * sets the sort; countAll takes the same search string, so a caller can work out the page
     * count.
     */
    List<FlowListDescriptor> list(int limit, int page, String search, String orderBy, boolean ascending);

    long countAll(String search);

    void remove(String dataflowName);

    /**
     * Exposure is asked by entity name here, but by version id in isVersionExposed and expose.
     */
    boolean isExposed(String entityName);

    List<DataflowVersionDefinition> listExposed();

    List<ExposedEntityDescriptor> listExposedDescriptors();

    DataflowVersionDefinition loadExposed(String entityName);

    void expose(String versionId);

    Collection<DataflowDescriptor> list();

    String getCheckedOutUser(String dataflowName);

    void checkOut(String dataflowName, String user);

    void checkIn(String dataflowName, boolean force) throws DataflowConfigurationException;

    Set<String> listConnectedDataflowNamesByStage(String stageName, boolean includeSubflows);

    Collection<DataflowDescriptor> listConnectedDataflowsByStage(String stageName);

    Collection<DataflowDescriptor> listConnectedDataflowsByReportTemplate(String reportTemplateName);
}
