/*
 * The SDK's shared state: the app's settings, the device ids, the session of the logged-in
 * account (login, loginResult, gSessionId) and the role the game last reported (extraData,
 * isEnterGame).
 */
package com.lorlalia.sdk.inner.base;

public class BaseInfo {
    public String gAppId;
    public String gAppKey;
    public String gChannel;
    public String UUID;
    public String androidId;
    public String gSessionId;
    public Login login;
    public LoginResult loginResult = new LoginResult();
    public ExtraData extraData = new ExtraData();
    public boolean isEnterGame;

    /**
     * Forgets the logged-in account and its role.
     */
    public void clearSession() {
        gSessionId = null;
        login = null;
        loginResult = new LoginResult();
        extraData = new ExtraData();
        isEnterGame = false;
    }
}
