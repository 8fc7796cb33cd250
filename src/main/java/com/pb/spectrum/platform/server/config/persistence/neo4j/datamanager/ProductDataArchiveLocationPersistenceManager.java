/*
 * Binds the generic graph CRUD support to the ProductDataArchiveLocation entity with String ids,
 * which the archive manager fills with location names.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.datamanager;

import com.pb.spectrum.platform.server.config.persistence.neo4j.impl.GraphCrudPersistenceManagerSupport;

public class ProductDataArchiveLocationPersistenceManager extends GraphCrudPersistenceManagerSupport<ProductDataArchiveLocation, String>{
	public ProductDataArchiveLocationPersistenceManager() {
		super(ProductDataArchiveLocation.class);
	}
}
