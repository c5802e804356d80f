/*
 * An eagerly created singleton that holds no state; getInstance always returns the same instance.
 */
package com.vallania.sdk.base.common.authority;

public final class AuthorityManager {

    private static final AuthorityManager INSTANCE = new AuthorityManager();

    private AuthorityManager() {
    }

    public static AuthorityManager getInstance() {
        return INSTANCE;
    }
}
