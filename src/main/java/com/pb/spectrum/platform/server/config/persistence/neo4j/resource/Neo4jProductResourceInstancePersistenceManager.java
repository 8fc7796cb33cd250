/*
 * Persists product resource instances through the graph CRUD support and addresses each one by a
 * composite id built from product, module and name. Lookup and removal derive that id with
 * getResourceId. Listing by product and module loads all instances and filters them in memory.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.resource;

import com.pb.spectrum.platform.server.common.IterableUtil;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceInstance;
import com.pb.spectrum.platform.server.config.persistence.api.resource.ProductResourceInstancePersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

import java.util.List;
import java.util.stream.Collectors;

public class Neo4jProductResourceInstancePersistenceManager extends GraphCrudPersistenceManagerSupport<ProductResourceInstance, String> implements ProductResourceInstancePersistenceManager {
	public Neo4jProductResourceInstancePersistenceManager() {
		super(ProductResourceInstance.class);
	}

	@Override
	public ProductResourceInstance findByProductAndModuleAndId(String product, String module, String name) {
		return findById(getResourceId(product, module, name));
	}

	@Override
	public void remove(String product, String module, String name) {
		deleteById(getResourceId(product, module, name));
	}

	@Override
	public String getResourceId(String product, String module, String name) {
		// Example: product P, module M and name N give the id P:M:N. The parts are joined without
		// escaping, so ("a:b","c","d") and ("a","b:c","d") both give a:b:c:d.
		return product + ":" + module + ":" + name;
	}

	@Override
	public Iterable<ProductResourceInstance> findAllByProductAndModule(String product, String module) {
		List<ProductResourceInstance> instances = IterableUtil.asList(findAll());
		// Reads every stored instance, so the cost grows with the total instance count. The
		// comparison is exact and case-sensitive, and it calls equals on each instance's stored
		// product and module names.
		return instances.stream().filter(r -> r.getProductName().equals(product) && r.getModuleName().equals(module))
				.collect(Collectors.toList());
	}
}
