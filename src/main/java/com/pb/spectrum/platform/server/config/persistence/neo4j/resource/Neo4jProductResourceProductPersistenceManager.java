/*
 * Provides the generic inherited graph CRUD operations for product resource products, identified
 * by String ids. It declares no queries of its own beyond the
 * ProductResourceProductPersistenceManager contract.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.resource;

import com.pb.spectrum.platform.server.config.api.resource.ProductResourceProduct;
import com.pb.spectrum.platform.server.config.persistence.api.resource.ProductResourceProductPersistenceManager;
import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

public class Neo4jProductResourceProductPersistenceManager extends GraphCrudPersistenceManagerSupport<ProductResourceProduct, String> implements ProductResourceProductPersistenceManager {
	public Neo4jProductResourceProductPersistenceManager() {
		super(ProductResourceProduct.class);
	}
}
