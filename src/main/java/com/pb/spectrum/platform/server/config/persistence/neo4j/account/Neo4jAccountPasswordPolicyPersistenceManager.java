/*
 * Stores and loads the account password policy through an injected EntityManager. setEntityManager
 * must run before initialize, which registers the policy class with the manager before any find or
 * persist call uses it.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.account;

import com.g1.dcg.server.security.AccountPasswordPolicy;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.platform.server.config.persistence.api.account.AccountPasswordPolicyPersistenceManager;

public class Neo4jAccountPasswordPolicyPersistenceManager implements AccountPasswordPolicyPersistenceManager
{

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager)
    {
        this.entityManager = entityManager;
    }

    public void initialize()
    {
        entityManager.registerEntity(AccountPasswordPolicy.class);
    }

    @Override
    public AccountPasswordPolicy getPolicy()
    {
        // The lookup key is a fixed string, so this method can only ever read one policy record.
        return entityManager.find(AccountPasswordPolicy.class, "AccountPasswordPolicyID");
    }

    @Override
    public void persist(AccountPasswordPolicy accountPasswordPolicy)
    {
        entityManager.persist(accountPasswordPolicy);
    }

}
