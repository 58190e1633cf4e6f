/*
 * The SDK's settings, read from the sdk_config.json asset: the app's id, key and channel,
 * whether the contact page shows the logo ("close" hides it), and whether the game shows its
 * own exit layer.
 */
package com.lorlalia.sdk.inner.platform;

import android.content.Context;

import com.lorlalia.sdk.inner.utils.ResUtils;

import org.json.JSONObject;

public class SdkConfig {
    public String appid;
    public String appkey;
    public String channel;
    public String logoState;
    public boolean isexit;

    public static SdkConfig read(Context context) throws Exception {
        JSONObject json = new JSONObject(ResUtils.readAsset(context, "sdk_config.json"));
        SdkConfig config = new SdkConfig();
        config.appid = json.getString("appid");
        config.appkey = json.getString("appkey");
        config.channel = json.getString("channel");
        config.logoState = json.optString("logoState", "open");
        config.isexit = json.optBoolean("isexit");
        return config;
    }
}
