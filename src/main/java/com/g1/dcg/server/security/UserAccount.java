package com.g1.dcg.server.security;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;

/**
 * A user account, stored as a platform_UserAccount node keyed by the user's name.
 */
@NodeEntity(name = "UserAccount")
public class UserAccount {

    @Id
    private String name;

    public UserAccount(String name) {
        this.name = name;
    }
}
