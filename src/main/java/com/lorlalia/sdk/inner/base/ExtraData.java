/*
 * The role the game reported through ZSwanCore.sendInfoAboutGame, with the account it belongs to.
 * Reported fields that have no getter of their own are kept in extendstr as a JSON object.
 */
package com.lorlalia.sdk.inner.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ExtraData {
    private String uid;
    private String userName;
    private String roleID;
    private String roleName;
    private String roleLV;
    private String roleCTime;
    private String serverID;
    private String serverName;
    private String extendstr;

    /**
     * Builds a role with every field null; BaseInfo starts with one of these and clearSession
     * resets to one.
     */
    public ExtraData() {
    }

    /**
     * Takes uid and user name from the login result, then sorts each role entry. The six known
     * keys must match exactly, so roleid counts but roleId does not. Any other key goes into
     * extendstr. For example, {roleid=7, vip=3} sets roleID to "7" and extendstr to {"vip":"3"}. A
     * JSONException or other failure here is caught by sendInfoAboutGame, and the previous role is
     * kept.
     */
    public ExtraData(LoginResult account, Map<String, String> role) throws JSONException {
        uid = account.getUid();
        userName = account.getUsername();
        JSONObject extend = new JSONObject();
        for (Map.Entry<String, String> field : role.entrySet()) {
            String value = field.getValue();
            switch (field.getKey()) {
                case "serverId": serverID = value; break;
                case "serverName": serverName = value; break;
                case "roleid": roleID = value; break;
                case "rolename": roleName = value; break;
                case "roleLevel": roleLV = value; break;
                case "roleCTime": roleCTime = value; break;
                // Under JSONObject.put, a null value removes the key instead of storing it.
                default: extend.put(field.getKey(), value); break;
            }
        }
        // With no extra keys, this is "{}" rather than null.
        extendstr = extend.toString();
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLV() {
        return roleLV;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getExtendstr() {
        return extendstr;
    }
}
