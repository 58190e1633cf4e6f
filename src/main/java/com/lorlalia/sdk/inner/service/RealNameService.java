/*
 * Asks the server for the real-name timing record of one account. App id and key come from the
 * platform's shared base info. The account and an emulator flag go into a JSON payload, which is
 * signed together with the service name and posted as a form map through the shared HTTP client.
 * The reply's "state" and "data" objects are copied into a new ApiResponse. Any failure inside the
 * try is printed and leaves those fields unset.
 */
package com.lorlalia.sdk.inner.service;

import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.net.BaseApi;
import com.lorlalia.sdk.inner.net.HttpClient;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//实名制接口
public class RealNameService extends BaseApi {

    /**
     * 查询账号的实名制计时信息
     */
    public ApiResponse checkRealName(String account) {
        ApiResponse apiResponse = new ApiResponse();
        // These reads sit outside the try block, so an exception from getBaseInfo or a null base
        // info reaches the caller instead of being caught below.
        final BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
        String appid = baseInfo.gAppId;
        String appkey = baseInfo.gAppKey;
        // 是否是模拟器 1-是，0-否
        String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
        Logger.verbose("isEmulator:" + isEmulator);
        // 真正发送请求参数
        JSONObject jo = new JSONObject();
        try {
            jo.put("username", account);
            jo.put("isEmulator", isEmulator);
            String service = "sdk.realName.timing";
            // The signature covers the service name, app id, app key and the payload as it stands
            // now, so a key put into jo after this line would not be signed.
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            Logger.debug("sign:" + sign);
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("androidId", baseInfo.androidId);
            map.put("sdkVersion", "V1.0.0");
            map.put("data", jo.toString());
            map.put("sign", sign);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            // A reply that is not a JSON object makes this throw; optJSONObject returns null for a
            // missing or non-object key, so callers must null-check state and data.
            JSONObject result = new JSONObject(resultStr);
            apiResponse.state = result.optJSONObject("state");
            apiResponse.data = result.optJSONObject("data");

            Logger.debug("realname:" + result.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResponse;
    }
}
