/*
 * Checks that the password policy manager keeps a single policy: getPolicy is null before any
 * persist, and a second persist replaces the first instead of adding another node.
 */
package com.pb.spectrum.platform.server.config.persistence.neo4j.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.g1.dcg.server.security.AccountPasswordPolicy;
import com.pb.spectrum.platform.server.config.persistence.neo4j.GraphTestSupport;

import java.util.Map;

import org.junit.jupiter.api.Test;

class Neo4jAccountPasswordPolicyPersistenceManagerTest extends GraphTestSupport {

    @Test
    void persistsAndReadsTheSinglePolicy() {
        // Set up in this order, entity manager then initialize, before the first read.
        Neo4jAccountPasswordPolicyPersistenceManager manager = new Neo4jAccountPasswordPolicyPersistenceManager();
        manager.setEntityManager(entityManager);
        manager.initialize();
        assertNull(manager.getPolicy());

        AccountPasswordPolicy policy = new AccountPasswordPolicy();
        policy.setMinimumLength(8);
        manager.persist(policy);
        AccountPasswordPolicy changed = new AccountPasswordPolicy();
        changed.setMinimumLength(12);
        changed.setExpirationDays(90);
        manager.persist(changed);

        assertEquals(12, manager.getPolicy().getMinimumLength());
        assertEquals(90, manager.getPolicy().getExpirationDays());
        // Counting nodes by label shows the second persist overwrote the first, not just that
        // getPolicy returns the newest.
        assertEquals(1, count("MATCH (n:platform_AccountPasswordPolicy) RETURN count(n)", Map.of()));
    }
}
