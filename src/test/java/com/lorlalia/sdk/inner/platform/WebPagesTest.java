/*
 * Checks that each ControlUI web page loads in a dialog from the harness server as /web/ plus the
 * lower-case type name, with the signed-in username and app id as query. Each page must close
 * through iv_close.
 */
package com.lorlalia.sdk.inner.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.lorlalia.sdk.inner.net.BaseApi;

import java.util.Locale;

import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void everyPageOpensForTheCurrentUserOnTheSetServer() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            game.init().login("player2", "654321");
            String appid = PlatformManager.getInstance().getBaseInfo().gAppId;
            for (ControlUI.WEB_TYPE type : ControlUI.WEB_TYPE.values()) {
                ControlUI.getInstance().showWeb(game.activity, type);
                Dialog dialog = ShadowDialog.getLatestDialog();
                WebView page = dialog.findViewById(R.id.wv_page);
                // Locale.US keeps the lower-casing fixed whatever the default locale is. For
                // example, PWD loads the server address plus /web/pwd?username=player2&appid= and
                // the app id.
                assertEquals(game.server.address() + "/web/" + type.name().toLowerCase(Locale.US)
                        + "?username=player2&appid=" + appid, shadowOf(page).getLastLoadedUrl());
                assertTrue(dialog.isShowing());
                dialog.findViewById(R.id.iv_close).performClick();
                GameHarness.idle();
                assertFalse(dialog.isShowing());
            }
            // With the sdk.server property cleared, webUrl builds on BaseApi.SERVER instead of the
            // harness server.
            System.clearProperty("sdk.server");
            assertEquals(BaseApi.SERVER + "/web/pwd?username=player2&appid=" + appid,
                    ControlUI.webUrl(ControlUI.WEB_TYPE.PWD));
        }
    }
}
