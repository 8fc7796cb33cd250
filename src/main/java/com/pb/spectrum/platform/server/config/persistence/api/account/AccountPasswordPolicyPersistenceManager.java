/*
 * Reads and writes the account password policy through one getter and one persist call that takes
 * the whole policy.
 */
package com.pb.spectrum.platform.server.config.persistence.api.account;

import com.g1.dcg.server.security.AccountPasswordPolicy;

/**
 * Stores the single account password policy.
 */
public interface AccountPasswordPolicyPersistenceManager {

    AccountPasswordPolicy getPolicy();

    void persist(AccountPasswordPolicy accountPasswordPolicy);
}
