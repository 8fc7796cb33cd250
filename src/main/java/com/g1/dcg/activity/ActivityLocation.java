package com.g1.dcg.activity;

import com.pb.spectrum.platform.server.config.api.processflow.DataSourceInterfaceLocation;

/**
 * A named input or output of an activity and the data source it points at.
 */
public interface ActivityLocation {

    String getName();

    DataSourceInterfaceLocation getLocation();
}
