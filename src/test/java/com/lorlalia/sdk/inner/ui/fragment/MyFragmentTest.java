package com.lorlalia.sdk.inner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.Activity.MenuPortActivity;

import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServerStandIn;
import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Idling after the tab click lets the profile request finish and its reply reach the views
     * before a test reads them.
     */
    private static MenuPortActivity openMyTab() {
        MenuPortActivity panel = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
        panel.findViewById(R.id.rlt_my).performClick();
        GameHarness.idle();
        return panel;
    }

    private static String text(MenuPortActivity panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /** The URL the web page shown last loads, cut at the path. */
    private static String lastPage() {
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_page);
        String url = shadowOf(page).getLastLoadedUrl();
        return url.substring(url.indexOf("/web/"));
    }

    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Assumes the image holds a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static int width(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private static void install(Context context, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void profileShowsTheAccountAndItsButtonsOpenTheirPages() throws Exception {
        try (GameHarness game = GameHarness.start().init().login("player1", "123456")) {
            MenuPortActivity panel = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
            CountDownLatch gate = new CountDownLatch(1);
            game.server.holdReplies(gate);
            panel.findViewById(R.id.rlt_my).performClick();
            // Only the main looper runs here, without waiting for worker threads. The account name
            // already comes from the login, while the balance still shows its 0元 placeholder.
            ShadowLooper.idleMainLooper(); // the page shows while the server holds its reply
            assertEquals("player1", text(panel, R.id.tv_account));
            assertEquals("0元", text(panel, R.id.tv_money_num));
            gate.countDown();
            // Releasing the gate and idling waits for the worker, so the reply's balance, WeChat
            // name, bind state and avatar are all applied.
            GameHarness.idle();
            assertEquals("6.0元", text(panel, R.id.tv_money_num));
            assertEquals("玩家一", text(panel, R.id.tv_wechat_name));
            assertEquals("已经绑定", text(panel, R.id.btn_bind_wechat));
            ImageView avatar = panel.findViewById(R.id.img_wechat_avatar);
            // the server's avatar is 32 px wide, the layout's placeholder 96
            assertEquals(32, width(avatar));

            TextView phone = panel.findViewById(R.id.tv_phone_num);
            assertTrue(phone.isClickable());
            phone.performClick();
            // The click on the phone number opens a two-field dialog; submit fills the number and
            // code and presses its button.
            GameHarness.submit("13912345678", "1234");
            assertEquals("13912345678", phone.getText().toString());
            // Once bound, the number turns grey and stops taking clicks, matching the state of an
            // account already bound in the seed (see the second test).
            assertEquals(0xFF999999, phone.getCurrentTextColor());
            assertFalse(phone.isClickable());

            panel.findViewById(R.id.btn_change_password).performClick();
            // The page URL carries the logged-in username and the app id.
            assertEquals("/web/pwd?username=player1&appid=1001", lastPage());
            panel.findViewById(R.id.linearLayout).performClick();
            assertEquals("/web/true_name?username=player1&appid=1001", lastPage());

            panel.findViewById(R.id.btn_redeem).performClick();
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gv_red_bag_redeem));
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();

            panel.findViewById(R.id.tv_red_bag_detail).performClick();
            Dialog details = ShadowDialog.getLatestDialog();
            // 0 and 8 are View.VISIBLE and View.GONE: the detail dialog shows its text view and
            // hides the list.
            assertEquals(0, details.findViewById(R.id.textView).getVisibility());
            assertEquals(8, details.findViewById(R.id.lv_red_bag_detail).getVisibility());
            details.findViewById(R.id.iv_close).performClick();

            panel.findViewById(R.id.btn_service).performClick();
            // With no QQ installed the service button only toasts; once the package is installed,
            // it starts a QQ chat intent.
            assertEquals("请安装QQ客户端", ShadowToast.getTextOfLatestToast());
            install(panel, "com.tencent.mobileqq");
            panel.findViewById(R.id.btn_service).performClick();
            assertTrue(shadowOf(panel).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));

            panel.findViewById(R.id.btn_switchAcc).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // Confirming the switch closes the panel, clears the stored username and shows the
            // login dialog again, which is found by its et_first field.
            confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            GameHarness.idle();
            assertTrue(panel.isFinishing());
            assertNull(PlatformManager.getInstance().getBaseInfo().loginResult.getUsername());
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_first));
        }
    }

    @Test
    public void redeemAndProfileFollowVerificationAndWechatBinding() throws Exception {
        try (GameHarness game = GameHarness.start().init().login("player2", "654321")) {
            MenuPortActivity panel = openMyTab();
            TextView phone = panel.findViewById(R.id.tv_phone_num);
            assertEquals("13800000000", phone.getText().toString());
            assertEquals(0xFF999999, phone.getCurrentTextColor());
            assertFalse(phone.isClickable());
            // player2 already has a bound phone in the seed but no WeChat binding, and both redeem
            // and the real-name row send it to the id verification page.
            assertEquals("绑定微信", text(panel, R.id.btn_bind_wechat));
            panel.findViewById(R.id.btn_redeem).performClick();
            assertEquals("/web/id_verification?username=player2&appid=1001", lastPage());
            panel.findViewById(R.id.linearLayout).performClick();
            assertEquals("/web/id_verification?username=player2&appid=1001", lastPage());
        }

        JSONObject seed = SdkServerStandIn.seed();
        // player1 is also the server's live state, so an empty wechatNick makes it count as not
        // bound to WeChat.
        JSONObject player1 = seed.getJSONArray("accounts").getJSONObject(0);
        player1.put("wechatNick", "");
        try (GameHarness game = GameHarness.start(seed).init().login("player1", "123456")) {
            MenuPortActivity panel = openMyTab();
            panel.findViewById(R.id.btn_redeem).performClick();
            // The toast uses a custom view, so its text is read from the toast_text view rather
            // than through ShadowToast.getTextOfLatestToast.
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            assertEquals("请先绑定微信", toast.getText().toString());
            // The bind dialog is posted with a delay after the toast; advancing the main looper
            // clock by one second runs it.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Dialog bind = ShadowDialog.getLatestDialog();
            assertEquals("BC10001", ((TextView) bind.findViewById(R.id.tv_wechat_bind_num)).getText().toString());

            // Copying the bind number works with or without WeChat installed; once WeChat is
            // installed, the copy also launches it.
            bind.findViewById(R.id.btn_copy_bind_num).performClick();
            assertEquals("BC10001", clip(panel));
            assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
            install(panel, "com.tencent.mm");
            bind.findViewById(R.id.btn_copy_bind_num).performClick();
            assertEquals("com.tencent.mm", shadowOf(panel).getNextStartedActivity().getComponent().getPackageName());

            // Giving the account a nickname in the server state before closing the dialog shows
            // that closing it fetches the profile again.
            player1.put("wechatNick", "玩家一");
            bind.findViewById(R.id.iv_close).performClick();
            GameHarness.idle();
            assertFalse(bind.isShowing());
            assertEquals("玩家一", text(panel, R.id.tv_wechat_name));
            assertEquals("已经绑定", text(panel, R.id.btn_bind_wechat));
        }
    }
}
