/*
 * Stores the account password policy as a node entity. Every new instance starts with the same
 * constant id. The minimum length and the expiration days are plain ints, so they are zero until
 * they are set.
 */
package com.g1.dcg.server.security;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * The account password policy; there is one, stored under a fixed id.
 */
@NodeEntity
public class AccountPasswordPolicy {

    @Id
    private String id = "AccountPasswordPolicyID";

    private int minimumLength;

    private int expirationDays;

    public AccountPasswordPolicy() {
    }

    public int getMinimumLength() {
        return minimumLength;
    }

    public void setMinimumLength(int minimumLength) {
        this.minimumLength = minimumLength;
    }

    public int getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(int expirationDays) {
        this.expirationDays = expirationDays;
    }
}
