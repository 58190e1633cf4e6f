/*
 * The SDK's facade for the game: init, login, logout, pay, role reports, exit and the floats.
 * Results go to the TgPlatFormListener given to init.
 */
package com.lanvadex.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.base.ExtraData;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.Float.FloatBallMgr;
import com.lorlalia.sdk.inner.ui.Float.FloatUtils;
import com.lorlalia.sdk.inner.ui.Float.FloatWindow;
import com.lorlalia.sdk.inner.utils.db.SettingStore;

import java.util.HashMap;

import billing.BillingStandIn;

public class ZSwanCore {
    private static ZSwanCore instance;

    public static synchronized ZSwanCore getInstance() {
        if (instance == null) {
            instance = new ZSwanCore();
        }
        return instance;
    }

    private TgPlatFormListener listener() {
        return PlatformManager.getInstance().getListener();
    }

    /**
     * Reads the settings and reports InitCallback (code 0 when they can't be read), then shows the
     * notice unless its stored flag is "0".
     */
    public void init(Activity activity, String param, TgPlatFormListener listener) {
        // Some of the SDK's screens make their server calls on the UI thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        PlatformManager platform = PlatformManager.getInstance();
        Bundle bundle = new Bundle();
        if (!platform.init(activity, listener)) {
            listener.InitCallback(0, bundle);
            return;
        }
        bundle.putBoolean("isexit", platform.getConfig().isexit);
        listener.InitCallback(1, bundle);
        SettingStore store = SettingStore.getInstance(activity);
        store.open();
        String noticeFlag = store.queryAll().get(0).getFlag();
        store.close();
        if (!"0".equals(noticeFlag)) {
            ControlUI.getInstance().showNotice(activity);
        }
    }

    public void login(Activity activity) {
        ControlUI.getInstance().showLogin(activity, ControlUI.LOGIN_TYPE.LOGIN);
    }

    /**
     * Logs the account out: the session ends, the floats go and LoginOutCallback reports it.
     */
    public void zhuxiao(Activity activity) {
        PlatformManager.getInstance().prepareLogout();
        PlatformManager.getInstance().clearSession();
        listener().LoginOutCallback(1, new Bundle());
    }

    public void pay(Activity activity, HashMap<String, String> order) {
        BillingStandIn.pay(activity, order, new BillingStandIn.PayResult() {
            @Override
            public void onResult(int code, Bundle result) {
                listener().payCallback(code, result);
            }
        });
    }

    /**
     * Keeps the reported role; "enterGameView" marks the game as entered.
     */
    public void sendInfoAboutGame(String event, HashMap<String, String> role) {
        BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
        try {
            baseInfo.extraData = new ExtraData(baseInfo.loginResult, role);
        } catch (Exception e) {
            Logger.info("role not kept: " + e);
        }
        if ("enterGameView".equals(event)) {
            baseInfo.isEnterGame = true;
        }
        Logger.debug("sendInfoAboutGame " + event + " " + role);
    }

    public void exitGame(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("提示");
        dialog.setMessage("确定要退出游戏吗？");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener().ExitCallback(1, new Bundle());
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener().ExitCallback(0, new Bundle());
            }
        });
        dialog.show();
    }

    /**
     * Shows the float ball and the red-bag float on the game activity, each unless it shows.
     */
    public void showFolatcent() {
        Activity activity = FloatUtils.getActivity();
        if (!FloatBallMgr.isShowing()) {
            FloatBallMgr.getInstance().initFloatBall(activity);
        }
        if (!FloatWindow.isShowing()) {
            FloatWindow.getInstance().attach(activity);
        }
    }

    public void hideFolatcent() {
        PlatformManager.getInstance().prepareLogout();
    }
}
