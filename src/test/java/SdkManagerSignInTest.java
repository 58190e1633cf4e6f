/*
 * Robolectric tests of account sign-in through the SDK login dialog, driven by
 * SdkManager.messageFromJs and by direct ControlUI and PlatformManager calls. GameHarness.submit
 * enters two values, either account and password or mobile and code, into the dialog that is
 * showing. Outcomes are read from the NativeToJs strings, toasts and dialogs, and from game.state,
 * whose accounts array holds player1 at 0 and player2 at 1. The tests cover first login, a wrong
 * password, the forget-password contact screen, mobile binding, logout and the switch that an
 * SDK-side logout starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.Float.FloatBallMgr;
import com.lorlalia.sdk.inner.ui.other.OtherDialog;

import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerSignInTest {

    /**
     * Same start as every signed-in test: init, login, wait for the dialog, then submit the chosen
     * credentials.
     */
    private static GameHarness loggedIn(String user, String password) throws Exception {
        GameHarness game = GameHarness.start();
        SdkManager.messageFromJs("init", "");
        SdkManager.messageFromJs("login", "");
        GameHarness.idle();
        GameHarness.submit(user, password);
        return game;
    }

    /**
     * Reads one entry of the harness's accounts array, where the tests find tokens and the bound
     * mobile.
     */
    private static JSONObject account(GameHarness game, int index) throws Exception {
        return game.state.getJSONArray("accounts").getJSONObject(index);
    }

    /**
     * The tv_title text, used to tell which dialog is on top.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void loginSendsUidAndTokenAndShowsTheFloat() throws Exception {
        try (GameHarness game = loggedIn("player1", "123456")) {
            String token = account(game, 0).getString("token");
            // The login result carries the uid and the token joined by a comma with no space.
            assertTrue(game.scripts().contains("NativeToJs(\"9100001\", \"10001," + token + "\")"));
            assertTrue(FloatBallMgr.isShowing());
        }
    }

    @Test
    public void wrongPasswordToastsTheServersMsgAndOpensTheDialogAgain() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            SdkManager.messageFromJs("init", "");
            SdkManager.messageFromJs("login", "");
            GameHarness.idle();
            Dialog first = ShadowDialog.getLatestDialog();
            GameHarness.submit("player1", "wrong");
            // The toast must show the server's msg text exactly.
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
            Dialog retry = ShadowDialog.getLatestDialog();
            // A failed login opens a fresh dialog instead of reusing the first one, and no 9100001
            // call reaches the script.
            assertNotSame(first, retry);
            assertTrue(retry.isShowing());
            assertEquals("账号登录", title(retry));
            assertFalse(game.scripts().toString().contains("9100001"));
        }
    }

    @Test
    public void forgetOpensTheContactDialogAndItsBackReturns() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            SdkManager.messageFromJs("init", "");
            SdkManager.messageFromJs("login", "");
            GameHarness.idle();
            // tv_link on the login dialog opens the forget-password dialog, whose submit button
            // opens the contact dialog with its logo visible.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_link).performClick();
            Dialog forget = ShadowDialog.getLatestDialog();
            assertEquals("忘记密码", title(forget));
            forget.findViewById(R.id.btn_submit).performClick();
            Dialog other = ShadowDialog.getLatestDialog();
            assertTrue(other instanceof OtherDialog && other.isShowing());
            assertEquals(View.VISIBLE, other.findViewById(R.id.iv_logo).getVisibility());

            // Consumed first so that later getNextStartedActivity calls return only intents
            // started from the contact dialog.
            shadowOf(game.activity).getNextStartedActivity(); // the permission screen
            // Before the com.tencent.mobileqq package is installed, the click only shows a toast.
            // After it is installed, the click starts an intent whose data holds uin=100000000.
            other.findViewById(R.id.com_hg6kw_tv_other_qq).performClick();
            assertEquals("本机未安装QQ应用", ShadowToast.getTextOfLatestToast());
            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            shadowOf(game.activity.getPackageManager()).installPackage(qq);
            other.findViewById(R.id.com_hg6kw_tv_other_qq).performClick();
            assertTrue(shadowOf(game.activity).getNextStartedActivity().getDataString().contains("uin=100000000"));
            other.findViewById(R.id.com_hg6kw_iv_other_web).performClick();
            Intent web = shadowOf(game.activity).getNextStartedActivity();
            // The web contact opens through a plain ACTION_VIEW intent.
            assertEquals(Intent.ACTION_VIEW, web.getAction());

            other.findViewById(R.id.com_hg6kw_iv_other_back).performClick();
            // Back closes the contact dialog and leaves the forget-password dialog on top.
            assertFalse(other.isShowing());
            assertEquals("忘记密码", title(ShadowDialog.getLatestDialog()));

            // With logoState set to "close" in the shared config, the next contact dialog hides
            // its logo.
            PlatformManager.getInstance().getConfig().logoState = "close";
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_logo).getVisibility());
        }
    }

    @Test
    public void bindingStoresTheMobileOrToastsTheServersMsg() throws Exception {
        try (GameHarness game = loggedIn("player1", "123456")) {
            ControlUI.getInstance().showLogin(game.activity, ControlUI.LOGIN_TYPE.BINDING);
            // Submitting "123" ends in the server's msg as a toast. A valid mobile is then stored
            // on account 0, sets isBindMobile to 1 and closes the dialog.
            GameHarness.submit("123", "8888");
            assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
            GameHarness.submit("13912345678", "8888");
            assertEquals("13912345678", account(game, 0).getString("mobile"));
            assertEquals(1, PlatformManager.getInstance().getBaseInfo().loginResult.getIsBindMobile());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void logoutAndAccountSwitch() throws Exception {
        try (GameHarness game = loggedIn("player1", "123456")) {
            SdkManager.messageFromJs("logout", "");
            // A script-side logout sends 9100003 with empty data and hides the float ball.
            assertTrue(game.scripts().contains("NativeToJs(\"9100003\", \"\")"));
            assertFalse(FloatBallMgr.isShowing());

            // an SDK-side logout opens the login dialog; the next login is a switch
            SdkManager.messageFromJs("login", "");
            GameHarness.idle();
            GameHarness.submit("player1", "123456");
            PlatformManager.getInstance().logout();
            GameHarness.idle();
            assertFalse(FloatBallMgr.isShowing());
            GameHarness.submit("player2", "654321");
            String token = account(game, 1).getString("token");
            // The switch result reuses 9100003, now carrying player2's uid 10002 and token, where
            // a plain logout sends it empty.
            assertTrue(game.scripts().contains("NativeToJs(\"9100003\", \"10002," + token + "\")"));
            assertTrue(FloatBallMgr.isShowing());
        }
    }

    @Test
    public void failedSwitchEndsInLogout() throws Exception {
        try (GameHarness game = loggedIn("player1", "123456")) {
            PlatformManager.getInstance().logout();
            GameHarness.idle();
            // A wrong password during a switch sends the empty 9100003, as a logout does, and
            // clears login in BaseInfo.
            GameHarness.submit("player2", "wrong");
            assertTrue(game.scripts().contains("NativeToJs(\"9100003\", \"\")"));
            assertEquals(null, PlatformManager.getInstance().getBaseInfo().login);
        }
    }

    @Test
    public void closingTheSwitchDialogIsAFailedSwitch() throws Exception {
        try (GameHarness game = loggedIn("player1", "123456")) {
            PlatformManager.getInstance().logout();
            GameHarness.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
            assertTrue(game.scripts().contains("NativeToJs(\"9100003\", \"\")"));

            // After the failed switch, a fresh script login is a plain login again: the last call
            // is 9100001 for 10002, not 9100003.
            SdkManager.messageFromJs("login", "");
            GameHarness.idle();
            GameHarness.submit("player2", "654321");
            // Passing last as the assert message shows the actual call when it does not match.
            String last = game.scripts().get(game.scripts().size() - 1);
            assertTrue(last, last.startsWith("NativeToJs(\"9100001\", \"10002,"));
        }
    }
}
