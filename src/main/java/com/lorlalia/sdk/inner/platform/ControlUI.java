/*
 * Opens the SDK's screens: the web pages (a dialog holding a WebView on the SDK server's
 * /web/<type> page for the current user), the login dialog in its three modes, the contact dialog
 * and the notice.
 */
package com.lorlalia.sdk.inner.platform;

import android.content.Context;

import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.net.BaseApi;
import com.lorlalia.sdk.inner.net.HttpClient;
import com.lorlalia.sdk.inner.ui.dialog.LoginDialog;
import com.lorlalia.sdk.inner.ui.dialog.NoticeDialog;
import com.lorlalia.sdk.inner.ui.dialog.WebDialog;
import com.lorlalia.sdk.inner.ui.other.OtherDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ControlUI {
    public enum WEB_TYPE {USER, NEWS, GIFT, GAME, MALL, BBS, SERVICE, PWD, ID_VERIFICATION, TRUE_NAME}

    public enum LOGIN_TYPE {LOGIN, FORGET, BINDING}

    private static ControlUI instance;
    private LoginDialog loginDialog;
    private OtherDialog otherDialog;
    private NoticeDialog noticeDialog;

    public static synchronized ControlUI getInstance() {
        if (instance == null) {
            instance = new ControlUI();
        }
        return instance;
    }

    /**
     * The page's address: the SDK server's /web/<type in lower case> with the user and the app.
     */
    public static String webUrl(WEB_TYPE type) {
        BaseInfo info = PlatformManager.getInstance().getBaseInfo();
        return HttpClient.resolve(BaseApi.SERVER + "/web/" + type.name().toLowerCase(Locale.US)
                + "?username=" + encode(info.loginResult.getUsername()) + "&appid=" + encode(info.gAppId));
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void showWeb(Context context, WEB_TYPE type) {
        new WebDialog(context, webUrl(type)).show();
    }

    /**
     * Shows the one login dialog in the given mode, closing the contact dialog if it is open.
     */
    public void showLogin(Context context, LOGIN_TYPE type) {
        if (otherDialog != null) {
            otherDialog.dismiss();
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        loginDialog = new LoginDialog(context, type);
        loginDialog.show();
    }

    /**
     * Shows the contact dialog in place of the login dialog.
     */
    public void showOther(Context context) {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        otherDialog = new OtherDialog(context);
        otherDialog.show();
    }

    public void showNotice(Context context) {
        noticeDialog = new NoticeDialog(context);
        noticeDialog.show();
    }

    public void closeNotice() {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
    }
}
