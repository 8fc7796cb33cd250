/*
 * Stores service configurations with String ids through the inherited graph CRUD support. It adds
 * no behaviour beyond passing the entity class to the superclass.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.service;

import com.pb.spectrum.platform.server.config.api.service.ServiceConfiguration;
import com.pb.spectrum.platform.server.config.persistence.api.service.ServicePersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

public class Neo4jServicePersistenceManager extends GraphCrudPersistenceManagerSupport<ServiceConfiguration, String> implements ServicePersistenceManager {
	public Neo4jServicePersistenceManager() {
		super(ServiceConfiguration.class);
	}
}
