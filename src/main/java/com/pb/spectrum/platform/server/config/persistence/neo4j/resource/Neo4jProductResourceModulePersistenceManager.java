/*
 * Persists product resource modules through the graph CRUD support and finds each one by an id
 * composed of the product and module names.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.resource;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceModule;
import com.pb.spectrum.platform.server.config.persistence.api.resource.ProductResourceModulePersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

public class Neo4jProductResourceModulePersistenceManager extends GraphCrudPersistenceManagerSupport<ProductResourceModule, String> implements ProductResourceModulePersistenceManager {
	public Neo4jProductResourceModulePersistenceManager() {
		super(ProductResourceModule.class);
	}

	@Override
	public ProductResourceModule findByProductAndName(String productName, String moduleName) {
		return findById(getModuleId(productName, moduleName));
	}

	@Override
	public String getModuleId(String product, String module) {
		// Example: product P and module M give P:M. This is the same form
		// Neo4jProductResourcePersistenceManager.getModuleId builds, so both managers address a
		// module by the same id.
		return product + ":" + module;
	}
}
