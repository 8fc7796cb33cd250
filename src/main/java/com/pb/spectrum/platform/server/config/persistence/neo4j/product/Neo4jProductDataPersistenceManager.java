/*
 * Keeps a three-level hierarchy of product data through the EntityManager: products own
 * components, and components own instances. createProductData creates missing parents on the way
 * down before adding an instance. deleteProductData removes an instance and then prunes a
 * component and its product once nothing refers to them. The list methods and the private helpers
 * share one pattern: build a Select, run it as a Query and return the rows as a list, after
 * initialize has registered the three entity classes.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.product;

import static com.pb.spectrum.api.persistence.query.StatementBuilder.and;
import static com.pb.spectrum.api.persistence.query.StatementBuilder.eq;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.platform.server.common.datamanager.ProductDataMetadata;
import com.pb.spectrum.platform.server.config.api.product.ProductDataComponent;
import com.pb.spectrum.platform.server.config.api.product.ProductDataInstance;
import com.pb.spectrum.platform.server.config.api.product.ProductDataProduct;
import com.pb.spectrum.platform.server.config.persistence.api.product.ProductDataPersistenceManager;

import java.util.Collection;

import org.springframework.transaction.annotation.Transactional;

public class Neo4jProductDataPersistenceManager implements ProductDataPersistenceManager {

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void initialize() {
        entityManager.registerEntity(ProductDataProduct.class);
        entityManager.registerEntity(ProductDataComponent.class);
        entityManager.registerEntity(ProductDataInstance.class);
    }

    /**
     * Components are looked up by name first, and the product is only consulted when the component
     * is missing, so an existing component is reused as is. A new product is persisted before the
     * component that points to it, and the instance is always created. When called through a
     * Spring transactional proxy, the steps commit or roll back together.
     */
    @Transactional
    public void createProductData(ProductDataMetadata metadata) {
        ProductDataComponent component = findComponent(metadata.getComponent());
        if (component == null) {
            ProductDataProduct product = findProduct(metadata.getProduct());
            if (product == null) {
                product = new ProductDataProduct(metadata.getProduct());
                persistProduct(product);
            }
            component = new ProductDataComponent(metadata.getComponent(), product);
            persistComponent(component);
        }
        ProductDataInstance instance = new ProductDataInstance(metadata.getId(), metadata.getQualifier(), metadata.getVintage(), component);
        persistInstance(instance);
    }

    @Transactional
    public void deleteProductData(ProductDataMetadata metadata) {
        // The instance is removed first so the following count sees only the instances that
        // remain. For example, with instances A and B under component C, deleting A leaves B and
        // keeps C, while deleting B afterwards empties C, removes it, and also removes its product
        // if that product has no other components.
        entityManager.remove(ProductDataInstance.class, metadata.getId());
        if (isLastInstance(metadata.getComponent())) {
            entityManager.remove(ProductDataComponent.class, metadata.getComponent());
            if (isLastComponent(metadata.getProduct())) {
                entityManager.remove(ProductDataProduct.class, metadata.getProduct());
            }
        }
    }

    @Transactional
    public Collection<ProductDataInstance> listInstances() {
        Select select = entityManager.createStatementBuilder().select(ProductDataInstance.class);
        return queryInstances(select);
    }

    @Transactional
    public Collection<ProductDataInstance> listInstances(String forProduct, String forComponent) {
        // Filters through property paths on the instance's component and that component's product,
        // so only instances matching both names are returned.
        Select select = entityManager.createStatementBuilder().select(ProductDataInstance.class)
                .where(and(
                        eq("component.name", forComponent),
                        eq("component.product.name", forProduct)
                ));
        return queryInstances(select);
    }

    @Transactional
    public Collection<ProductDataComponent> listComponents() {
        Select select = entityManager.createStatementBuilder().select(ProductDataComponent.class);
        return queryComponents(select);
    }

    @Transactional
    public Collection<ProductDataProduct> listProducts() {
        Select select = entityManager.createStatementBuilder().select(ProductDataProduct.class);
        return queryProducts(select);
    }

    /**
     * Returns true when no component of the product is left, not when exactly one is.
     */
    private boolean isLastComponent(String forProduct) {
        Select select = entityManager.createStatementBuilder().select(ProductDataComponent.class)
                .where(eq("product.name", forProduct));
        Collection<ProductDataComponent> results = queryComponents(select);
        return results.size() == 0;
    }

    /**
     * Returns true when no instance refers to the component any more; it is called after the
     * removal, so zero means the removed instance was the last.
     */
    private boolean isLastInstance(String forComponent) {
        Select select = entityManager.createStatementBuilder().select(ProductDataInstance.class)
                .where(eq("component.name", forComponent));
        Collection<ProductDataInstance> results = queryInstances(select);
        return results.size() == 0;
    }

    private Collection<ProductDataInstance> queryInstances(Select select) {
        Query<ProductDataInstance> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    private Collection<ProductDataComponent> queryComponents(Select select) {
        Query<ProductDataComponent> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    private Collection<ProductDataProduct> queryProducts(Select select) {
        Query<ProductDataProduct> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    private ProductDataProduct findProduct(String name) {
        return entityManager.find(ProductDataProduct.class, name);
    }

    private void persistProduct(ProductDataProduct product) {
        entityManager.persist(product);
    }

    private ProductDataComponent findComponent(String name) {
        return entityManager.find(ProductDataComponent.class, name);
    }

    private void persistComponent(ProductDataComponent component) {
        entityManager.persist(component);
    }

    private void persistInstance(ProductDataInstance instance) {
        entityManager.persist(instance);
    }
}
