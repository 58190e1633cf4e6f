/*
 * The logged-in account as the login reply describes it, plus the red-bag activity's settings that
 * RedBagFragment stores on it (rule, share link, code, pay-bonus status).
 */
package com.lorlalia.sdk.inner.base;

import org.json.JSONObject;

public class LoginResult {
    private String uid;
    private String token;
    private String username;
    private String mobile;
    private int isBindMobile;
    private String trueName;
    private String idCard;
    private boolean isTrueName;
    private boolean bindWechat;
    /**
     * Defaults to "0", so an empty account matches a reply that has no shopState.
     */
    private String shopState = "0";
    private String activityServer;
    private String quota;
    private String withdraw;
    private String newBonus;
    private String newBonusContent;
    /**
     * These four fields are never read from the reply; they stay null or 0 until their setters are
     * called.
     */
    private String rule;
    private String shareLink;
    private String code;
    private int payBonusStatus;

    /**
     * Makes an empty account: every string is null except shopState, and every flag is false.
     * BaseInfo holds one before login and after clearSession.
     */
    public LoginResult() {
    }

    /**
     * Reads the reply's data object with opt getters, so a missing key gives "" for a string, 0
     * for an int and false for a boolean instead of throwing. activityServer and quota default to
     * "[]", which is the text of an empty JSON array.
     */
    public LoginResult(JSONObject data) {
        uid = data.optString("uid");
        token = data.optString("token");
        username = data.optString("username");
        mobile = data.optString("mobile");
        isBindMobile = data.optInt("isBindMobile");
        trueName = data.optString("trueName");
        idCard = data.optString("idCard");
        // The reply sends this as a number, and only 1 counts as true. A value of 2 or a missing
        // key gives false.
        isTrueName = data.optInt("isTrueName") == 1;
        // optBoolean also accepts the strings "true" and "false"; any other value gives false.
        bindWechat = data.optBoolean("bindWechat");
        shopState = data.optString("shopState", "0");
        activityServer = data.optString("activityServer", "[]");
        quota = data.optString("quota", "[]");
        withdraw = data.optString("withdraw");
        newBonus = data.optString("newBonus");
        newBonusContent = data.optString("newBounsContent");
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns 0 when the reply had no isBindMobile key, and after any setIsBindMobile(0).
     */
    public int getIsBindMobile() {
        return isBindMobile;
    }

    public void setIsBindMobile(int isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * Returns the flag worked out by the constructor, not the reply's raw number.
     */
    public boolean isTrueName() {
        return isTrueName;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public String getShopState() {
        return shopState;
    }

    public String getActivityServer() {
        return activityServer;
    }

    public String getQuota() {
        return quota;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public String getNewBonus() {
        return newBonus;
    }

    public String getNewBonusContent() {
        return newBonusContent;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPayBonusStatus() {
        return payBonusStatus;
    }

    public void setPayBonusStatus(int payBonusStatus) {
        this.payBonusStatus = payBonusStatus;
    }
}
