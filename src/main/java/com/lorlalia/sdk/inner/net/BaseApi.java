/*
 * Base of the SDK's services. SERVER is the address every service posts to, and the base of the
 * SDK's web pages.
 */
package com.lorlalia.sdk.inner.net;

public abstract class BaseApi {
    public static final String SERVER = "https://api.gamesdk.example";
}
