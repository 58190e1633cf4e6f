/*
 * The SDK's platform state: the settings, the game activity, the game's listener and the session
 * in BaseInfo. A login's result goes to LoginCallback, or to ChangeAccountCallback when it
 * follows an SDK-side logout (an account switch).
 */
package com.lorlalia.sdk.inner.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.base.Login;
import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.ui.Float.FloatBallMgr;
import com.lorlalia.sdk.inner.ui.Float.FloatUtils;
import com.lorlalia.sdk.inner.ui.Float.FloatWindow;
import com.lorlalia.sdk.inner.ui.OrientationConfig;
import com.lorlalia.sdk.inner.utils.SharedPrefHelper;

import java.util.UUID;

import org.json.JSONObject;

public class PlatformManager {
    private static PlatformManager instance;
    private final BaseInfo baseInfo = new BaseInfo();
    private Activity activity;
    private SdkConfig config;
    private TgPlatFormListener listener;
    /**
     * Set by logout: the next login result is an account switch.
     */
    private boolean switching;

    public static synchronized PlatformManager getInstance() {
        if (instance == null) {
            instance = new PlatformManager();
        }
        return instance;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public Context getContext() {
        return activity;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public TgPlatFormListener getListener() {
        return listener;
    }

    /**
     * Reads the settings and fills the base info; false when the settings can't be read.
     */
    public boolean init(Activity activity, TgPlatFormListener listener) {
        this.activity = activity;
        this.listener = listener;
        FloatUtils.setActivity(activity);
        OrientationConfig.orientation = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
        try {
            config = SdkConfig.read(activity);
        } catch (Exception e) {
            Logger.info("settings unreadable: " + e);
            return false;
        }
        baseInfo.gAppId = config.appid;
        baseInfo.gAppKey = config.appkey;
        baseInfo.gChannel = config.channel;
        baseInfo.androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPrefHelper device = new SharedPrefHelper(activity, "sdk_device");
        baseInfo.UUID = device.getString("uuid", null);
        if (baseInfo.UUID == null) {
            baseInfo.UUID = UUID.randomUUID().toString();
            device.save("uuid", baseInfo.UUID);
        }
        return true;
    }

    public void loginSucceeded(String account, JSONObject data) {
        baseInfo.login = new Login(account);
        baseInfo.loginResult = new LoginResult(data);
        baseInfo.gSessionId = data.optString("sid");
        Bundle bundle = new Bundle();
        bundle.putString("uid", baseInfo.loginResult.getUid());
        bundle.putString("token", baseInfo.loginResult.getToken());
        report(1, bundle);
    }

    public void loginFailed() {
        report(0, new Bundle());
    }

    /**
     * The login dialog was closed: during an account switch that is a failed switch.
     */
    public void loginClosed() {
        if (switching) {
            report(0, new Bundle());
        }
    }

    private void report(int code, Bundle bundle) {
        if (switching) {
            switching = false;
            listener.ChangeAccountCallback(code, bundle);
        } else {
            listener.LoginCallback(code, bundle);
        }
    }

    /**
     * Removes the floats that show.
     */
    public void prepareLogout() {
        if (FloatBallMgr.isShowing()) {
            FloatBallMgr.getInstance().removeFloatball(activity);
        }
        if (FloatWindow.isShowing()) {
            FloatWindow.getInstance().detach(activity);
        }
    }

    /**
     * Ends the session without a switch following it.
     */
    public void clearSession() {
        switching = false;
        baseInfo.clearSession();
    }

    /**
     * SDK-side logout: ends the session and opens the login dialog for the account to switch to.
     */
    public void logout() {
        prepareLogout();
        baseInfo.clearSession();
        switching = true;
        ControlUI.getInstance().showLogin(activity, ControlUI.LOGIN_TYPE.LOGIN);
    }
}
