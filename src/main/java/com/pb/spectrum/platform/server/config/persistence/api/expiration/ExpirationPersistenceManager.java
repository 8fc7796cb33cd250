/*
 * Declares create, read, update and delete for expiration configurations. get accepts either a
 * ProductResourceIdentifier or separate product, module and resource strings, while delete takes
 * only the identifier. create and update are separate calls, and listing covers all entries or one
 * product and module.
 */
package com.pb.spectrum.platform.server.config.persistence.api.expiration;

import com.pb.spectrum.platform.server.config.api.expiration.ExpirationConfiguration;
import com.pb.spectrum.platform.server.config.api.resource.ProductResourceIdentifier;

import java.util.Collection;

/**
 * Stores expiration configurations keyed by product resource.
 */
public interface ExpirationPersistenceManager {

    ExpirationConfiguration get(ProductResourceIdentifier id);

    void create(ExpirationConfiguration configuration);

    void update(ExpirationConfiguration configuration);

    Collection<ExpirationConfiguration> listAll();

    void delete(ProductResourceIdentifier id);

    ExpirationConfiguration get(String product, String module, String resource);

    Collection<ExpirationConfiguration> listByProductAndModule(String product, String module);
}
