/*
 * The account name the user logged in with.
 */
package com.lorlalia.sdk.inner.base;

public class Login {
    private final String account;

    public Login(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
