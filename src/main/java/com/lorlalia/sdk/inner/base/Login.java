/*
 * The account name the user logged in with.
 */
package com.lorlalia.sdk.inner.base;

public class Login {
    private final String u;

    public Login(String u) {
        this.u = u;
    }

    public String getU() {
        return u;
    }
}
