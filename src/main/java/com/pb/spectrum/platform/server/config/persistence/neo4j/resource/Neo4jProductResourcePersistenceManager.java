/*
 * Handles products, modules and resource instances directly through an injected entity manager
 * rather than the CRUD support class. setEntityManager must run before initialize, which registers
 * the entity classes with that manager. Products are found by their plain name, modules by
 * product:module and instances by product:module:name. These are the same id formats the dedicated
 * module and instance managers build.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.resource;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceInstance;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceModule;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceProduct;
import com.pb.spectrum.platform.server.config.persistence.api.resource.ProductResourcePersistenceManager;

import java.util.ArrayList;
import java.util.Collection;

public class Neo4jProductResourcePersistenceManager implements ProductResourcePersistenceManager {
	private EntityManager entityManager;

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public void initialize() {
		// StageMetadata is registered together with the three product resource types, although no
		// other method here reads or writes it.
		entityManager.registerEntity(StageMetadata.class);
		entityManager.registerEntity(ProductResourceProduct.class);
		entityManager.registerEntity(ProductResourceModule.class);
		entityManager.registerEntity(ProductResourceInstance.class);
	}

	@Override
	public ProductResourceInstance findInstance(String product, String module, String name) {
		return entityManager.find(ProductResourceInstance.class, getResourceId(product, module, name));
	}

	@Override
	public ProductResourceInstance persist(ProductResourceInstance configuration) {
		return entityManager.persist(configuration);
	}

	@Override
	public Collection<ProductResourceInstance> listAllInstances() {
		Select select = entityManager.createStatementBuilder()
				.select(ProductResourceInstance.class);
		// The try-with-resources block closes the query once its results are read. The instance
		// list is copied into a new ArrayList before the query closes.
		try (Query<ProductResourceInstance> query = entityManager.createQuery(select)) {
			return new ArrayList<>(query.execute().asList());
		}
	}

	@Override
	public Collection<ProductResourceModule> listAllModules() {
		Select select = entityManager.createStatementBuilder()
				.select(ProductResourceModule.class);
		try (Query<ProductResourceModule> query = entityManager.createQuery(select)) {
			// Unlike listAllInstances, this returns the query's list directly instead of a copy.
			return query.execute().asList();
		}
	}

	@Override
	public void remove(String product, String module, String name) {
		entityManager.remove(ProductResourceInstance.class, getResourceId(product, module, name));
	}

	@Override
	public ProductResourceModule findModule(String productName, String moduleName) {
		return entityManager.find(ProductResourceModule.class, getModuleId(productName, moduleName));
	}

	@Override
	public ProductResourceProduct findProduct(String productName) {
		// Products are keyed by their bare name, with no composite prefix.
		return entityManager.find(ProductResourceProduct.class, productName);
	}

	@Override
	public ProductResourceProduct persist(ProductResourceProduct productResourceProduct) {
		return entityManager.persist(productResourceProduct);
	}

	@Override
	public ProductResourceModule persist(ProductResourceModule module) {
		return entityManager.persist(module);
	}

	@Override
	public String getResourceId(String product, String module, String name) {
		// Example: P, M and N give P:M:N, which matches the id that
		// Neo4jProductResourceInstancePersistenceManager uses.
		return product + ":" + module + ":" + name;
	}

	@Override
	public String getModuleId(String product, String module) {
		return product + ":" + module;
	}
}
