/*
 * Calls the SDK server's activity and account endpoints: gift list, gift code, red-packet balance,
 * exchange and claim, a caller-named service, and mobile binding. Every method follows one path.
 * It reads app id, key, channel and device UUID from PlatformManager's shared base info and builds
 * a JSON payload with an emulator flag ("1" or "0") plus the request fields. It signs the payload
 * through PackageUtils.sign with the service name, wraps service, appid, data and sign in a form
 * map, and posts it with the shared HttpClient. The reply's state and data objects fill a new
 * ApiResponse. Exceptions inside the try are printed, and the response is returned with those
 * fields unset.
 */
package com.lorlalia.sdk.inner.service;

import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.base.DeviceInfo;
import com.lorlalia.sdk.inner.base.ExtraData;
import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.net.BaseApi;
import com.lorlalia.sdk.inner.net.HttpClient;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.utils.PackageUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityService extends BaseApi {

    /**
     * 获取礼包列表
     */
    public ApiResponse getGiftList(int page) {
        // Created before the try so there is always something to return; after a failure it keeps
        // whatever state and data ApiResponse starts with.
        ApiResponse result = new ApiResponse();
        try {
            BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
            String appkey = baseInfo.gAppKey;
            String appid = baseInfo.gAppId;
            String uuid = baseInfo.UUID;
            String channel = baseInfo.gChannel;
            // imeiCode is read from the same UUID field as uuid, so the "uuid" and "imeiCode" keys
            // carry the same value.
            String imeiCode = PlatformManager.getInstance().getBaseInfo().UUID;
            // 是否是模拟器 1-是，0-否
            String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            // 真正发送请求参数
            JSONObject jo = new JSONObject();
            jo.put("isEmulator", isEmulator);
            jo.put("uuid", uuid);
            // page is sent as given with no range check, while num is fixed at 10, so every call
            // asks for ten entries per page.
            jo.put("page", page);//页码
            jo.put("num", 10);//数量
            jo.put("channel", channel);
            jo.put("imeiCode", imeiCode);

            // 签名
            String service = "sdk.activity.getGiftList";
            // Signing runs only after every payload key is in place, so the signature matches the
            // data string put into the map below.
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            // 请求参数
            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("appid", appid);
            // sdkVersion is the same fixed literal on every request in this class and is not part
            // of the signed payload.
            map.put("sdkVersion", "V1.0.0");
            map.put("data", jo.toString());
            map.put("sign", sign);
            Logger.info("map:" + map);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            // If the request throws or returns text that is not a JSON object, this constructor
            // throws and the catch leaves result without state and data.
            JSONObject resultObj = new JSONObject(resultStr);
            // optJSONObject yields null for a missing or non-object key, so both fields must be
            // null-checked by the caller.
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.info("getGiftList result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取礼包兑换码
     */
    public ApiResponse getGiftCode(int giftid, LoginResult loginResult) {
        ApiResponse result = new ApiResponse();
        try {
            BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
            String appkey = baseInfo.gAppKey;
            String appid = baseInfo.gAppId;
            String uuid = baseInfo.UUID;
            String channel = baseInfo.gChannel;
            String imeiCode = PlatformManager.getInstance().getBaseInfo().UUID;
            // 是否是模拟器 1-是，0-否
            String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            // 真正发送请求参数
            JSONObject jo = new JSONObject();
            jo.put("isEmulator", isEmulator);
            jo.put("uuid", uuid);
            // A null loginResult throws NullPointerException here; it is caught below and an empty
            // response is returned.
            jo.put("username", loginResult.getUsername());
            // The value is put as an int under "giftId", and this payload carries no page or num
            // keys.
            jo.put("giftId", giftid);
            jo.put("channel", channel);
            jo.put("imeiCode", imeiCode);

            // 签名
            String service = "sdk.activity.getCdk";
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            // 请求参数
            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", "V1.0.0");
            map.put("data", jo.toString());
            map.put("sign", sign);
            Logger.info("map:" + map);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.info("getGitfCode result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取可兑换红包
     */
    public ApiResponse getUserGain(ExtraData extraData) {
        ApiResponse result = new ApiResponse();
        try {
            BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
            String appkey = baseInfo.gAppKey;
            String appid = baseInfo.gAppId;
            // This call identifies the user by the uid and username from extraData rather than
            // sending the base-info "uuid" key, and it adds roleId.
            String uid = extraData.getUid();
            String username = extraData.getUserName();
            String channel = baseInfo.gChannel;
            String imeiCode = PlatformManager.getInstance().getBaseInfo().UUID;
            String roleId = extraData.getRoleID();
            // 是否是模拟器 1-是，0-否
            String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            // 真正发送请求参数
            JSONObject jo = new JSONObject();
            jo.put("isEmulator", isEmulator);
            jo.put("uid", uid);
            jo.put("username", username);
            jo.put("channel", channel);
            jo.put("imeiCode", imeiCode);
            jo.put("roleId", roleId);

            // 签名
            String service = "sdk.activity.userGain";
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            // 请求参数
            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", "V1.0.0");
            map.put("data", jo.toString());
            map.put("sign", sign);
            Logger.info("getUserGain map:" + map);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            // The raw reply is logged before parsing, so a malformed reply still shows up in the
            // log even though parsing then throws.
            Logger.info("getUserGain resultStr:" + resultStr);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("getUserGain result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 兑换红包
     */
    public ApiResponse exchangeReward(ExtraData extraData, int amount) {
        ApiResponse result = new ApiResponse();
        try {
            BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
            String appkey = baseInfo.gAppKey;
            String appid = baseInfo.gAppId;
            String uuid = baseInfo.UUID;
            String userName = extraData.getUserName();
            // All role and server fields come straight from extraData; the role creation time goes
            // under the key "createTime".
            String roleCreateTime = extraData.getRoleCTime();
            String roleName = extraData.getRoleName();
            String roleId = extraData.getRoleID();
            String serverId = extraData.getServerID();
            String serverName = extraData.getServerName();
            String roleLevel = extraData.getRoleLV();
            String channel = baseInfo.gChannel;
            String imeiCode = PlatformManager.getInstance().getBaseInfo().UUID;
            // 是否是模拟器 1-是，0-否
            String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            // 真正发送请求参数
            JSONObject jo = new JSONObject();
            jo.put("isEmulator", isEmulator);
            jo.put("uuid", uuid);
            jo.put("username", userName);
            jo.put("createTime", roleCreateTime);
            jo.put("roleName", roleName);
            jo.put("roleId", roleId);
            jo.put("serverId", serverId);
            jo.put("serverName", serverName);
            jo.put("roleLevel", roleLevel);
            jo.put("channel", channel);
            jo.put("imeiCode", imeiCode);
            // amount is sent as an int with no sign or range check, so zero or a negative value is
            // passed through as given.
            jo.put("amount", amount);
            // 签名
            String service = "sdk.activity.exchange";
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            // 请求参数
            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", "V1.0.0");
            map.put("data", jo.toString());
            map.put("sign", sign);
            Logger.info("map:" + map);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("getRedeemRedGag result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 领取红包
     */
    public ApiResponse getReward(ExtraData extraData, int rewardType, int rewardId) {
        // Fresh response per call; nothing is cached between claims.
        ApiResponse result = new ApiResponse();
        try {
            BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
            String appkey = baseInfo.gAppKey;
            String appid = baseInfo.gAppId;
            String uid = extraData.getUid();
            String username = extraData.getUserName();
            String roleName = extraData.getRoleName();
            String roleId = extraData.getRoleID();
            String roleLevel = extraData.getRoleLV();
            String serverId = extraData.getServerID();
            String serverName = extraData.getServerName();
            String channel = baseInfo.gChannel;
            String imeiCode = PlatformManager.getInstance().getBaseInfo().UUID;
            // The extend string is sent under the key "extends".
            String extendStr = extraData.getExtendstr();
            // 是否是模拟器 1-是，0-否
            String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            // 真正发送请求参数
            JSONObject jo = new JSONObject();
            jo.put("isEmulator", isEmulator);
            jo.put("uid", uid);
            jo.put("username", username);
            jo.put("roleId", roleId);
            jo.put("roleLevel", roleLevel);
            jo.put("roleName", roleName);
            // createTime is read directly from extraData here, with the same key name
            // exchangeReward uses.
            jo.put("createTime", extraData.getRoleCTime());
            jo.put("channel", channel);
            jo.put("imeiCode", imeiCode);
            jo.put("extends", extendStr);
            // rewardType and rewardId are put as ints exactly as passed; this code does not check
            // them.
            jo.put("rewardType", rewardType);
            jo.put("rewardId", rewardId);
            jo.put("serverId", serverId);
            jo.put("serverName", serverName);
            // The payload is logged before signing; the sign itself is logged with the map below.
            Logger.debug("getReward: " + jo.toString());
            // 签名
            String service = "sdk.activity.getReward";
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            // 请求参数
            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", "V1.0.0");
            map.put("data", jo.toString());
            map.put("sign", sign);
            Logger.debug("map: " + map);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            Logger.debug("resultStr: " + resultStr);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            // This logs the whole parsed reply rather than the ApiResponse, so fields other than
            // state and data are visible too.
            Logger.debug("getUserGain result1: " + resultObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends only the common payload (emulator flag, uuid, username, channel, imeiCode) to whatever
     * service name the caller gives, so one method serves every endpoint that needs no other
     * fields. A null loginResult throws inside the try and yields an empty response.
     */
    public ApiResponse requestWithService(LoginResult loginResult, String service) {
        ApiResponse result = new ApiResponse();
        try {
            BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
            String appkey = baseInfo.gAppKey;
            String appid = baseInfo.gAppId;
            String uuid = baseInfo.UUID;
            String username = loginResult.getUsername();
            String channel = baseInfo.gChannel;
            String imeiCode = PlatformManager.getInstance().getBaseInfo().UUID;
            // 是否是模拟器 1-是，0-否
            String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            // 真正发送请求参数
            JSONObject jo = new JSONObject();
            jo.put("isEmulator", isEmulator);
            jo.put("uuid", uuid);
            jo.put("username", username);
            jo.put("channel", channel);
            jo.put("imeiCode", imeiCode);

            // The caller's service string is both signed here and sent as the "service" field, so
            // the two always match.
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            // 请求参数
            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", "V1.0.0");
            map.put("data", jo.toString());
            map.put("sign", sign);
            Logger.info("map:" + map);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("getUserGain result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 绑定手机号
     */
    public ApiResponse bindMobile(String mobile, String code) {
        ApiResponse apiResponse = new ApiResponse();
        // Unlike the other methods, base info is read outside the try, so a null base info or a
        // null info.login makes getAccount throw to the caller.
        BaseInfo info = PlatformManager.getInstance().getBaseInfo();
        final String channel = info.gChannel;
        String appkey = info.gAppKey;
        String appid = info.gAppId;
        final String udid = info.UUID;
        final String sid = info.gSessionId;
        // The username comes from the login stored in base info, not from a parameter, so this
        // call depends on that login already being set.
        final String username = info.login.getAccount();
        // 是否是模拟器 1-是，0-否
        String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
        // 真正发送请求参数
        JSONObject jo = new JSONObject();
        try {
            jo.put("isEmulator", isEmulator);
            jo.put("username", username);
            jo.put("channel", channel);
            jo.put("code", code);
            // The device UUID goes under "udid" here, where the other methods use "uuid", and the
            // session id is added as "sid".
            jo.put("udid", udid);
            jo.put("mobile", mobile);
            jo.put("sid", sid);

            // Extra device fields from the DeviceInfo singleton are sent only by this method among
            // those here.
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            String decryptChannel = deviceInfo.getDecryptChannel();
            String unDecryptChannel = deviceInfo.getUnDecryptChannel();
            String androidVersion = deviceInfo.getAndroidVersion();
            String manufacturer = deviceInfo.getManufacturer();
            String phoneModel = deviceInfo.getPhoneModel();
            String oldChannel = deviceInfo.getOldChannel();

            // Only decryptChannel is turned into an empty string when null; with org.json, putting
            // a null value removes the key, so a null in the other five fields leaves that key out
            // of the signed payload.
            jo.put("decryptChannel", decryptChannel == null ? "" : decryptChannel);
            jo.put("unDecryptChannel", unDecryptChannel);
            jo.put("androidVersion", androidVersion);
            jo.put("manufacturer", manufacturer);
            jo.put("phoneModel", phoneModel);
            jo.put("oldChannel", oldChannel);

            String service = "sdk.user.bindMobile";
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            Logger.debug(jo.toString());

            // 请求参数
            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("sdkVersion", "V1.0.0");
            map.put("appid", appid);
            // androidId travels in the outer form map, outside the signed data, just as in the
            // real-name request.
            map.put("androidId", info.androidId);
            map.put("data", jo.toString());
            map.put("sign", sign);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            // The raw reply is logged before parsing, so a reply that fails to parse is still
            // recorded.
            Logger.debug("getBindResult resultStr: " + resultStr);
            JSONObject resultObj = new JSONObject(resultStr);
            apiResponse.state = resultObj.optJSONObject("state");
            apiResponse.data = resultObj.optJSONObject("data");
            Logger.debug("getBindResult: " + apiResponse.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    /**
     * 账号登录
     */
    public ApiResponse login(String username, String password) {
        ApiResponse result = new ApiResponse();
        try {
            BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
            String appkey = baseInfo.gAppKey;
            String appid = baseInfo.gAppId;
            String uuid = baseInfo.UUID;
            String channel = baseInfo.gChannel;
            String imeiCode = PlatformManager.getInstance().getBaseInfo().UUID;
            // 是否是模拟器 1-是，0-否
            String isEmulator = PackageUtils.isEmulator(PlatformManager.getInstance().getContext()) ? "1" : "0";
            // 真正发送请求参数
            JSONObject jo = new JSONObject();
            jo.put("isEmulator", isEmulator);
            jo.put("uuid", uuid);
            jo.put("username", username);
            jo.put("password", password);
            jo.put("channel", channel);
            jo.put("imeiCode", imeiCode);

            // 签名
            String service = "sdk.user.login";
            String sign = PackageUtils.sign(service, appid, appkey, jo);
            // 请求参数
            Map<String, String> map = new HashMap<>();
            map.put("service", service);
            map.put("appid", appid);
            map.put("sdkVersion", "V1.0.0");
            map.put("androidId", baseInfo.androidId);
            map.put("data", jo.toString());
            map.put("sign", sign);
            String resultStr = HttpClient.getInstance().request("https://api.gamesdk.example", map);
            JSONObject resultObj = new JSONObject(resultStr);
            result.state = resultObj.optJSONObject("state");
            result.data = resultObj.optJSONObject("data");
            Logger.debug("login result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
