/*
 * Stand-in for the server's sign-in service (see README): the logged-in user is the JVM's
 * user.name setting.
 */
package com.g1.dcg.server.security;

public class SecurityHelper {

    private static final SecurityHelper INSTANCE = new SecurityHelper();

    public static SecurityHelper getInstance() {
        return INSTANCE;
    }

    public String getLoggedInUsername() {
        return System.getProperty("user.name");
    }
}
