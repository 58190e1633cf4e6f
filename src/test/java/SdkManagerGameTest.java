/*
 * Robolectric tests of the game-side calls a script makes through SdkManager.messageFromJs after
 * login: pay, role report, exit and the float views. Each test starts a GameHarness and runs init
 * and login, then submits an account through loggedIn. Results are checked in the harness's
 * printed output, in the NativeToJs strings sent to the script, in SDK state and in dialogs.
 * GameHarness.idle sits between a message and the checks on anything that message posts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.os.Process;
import android.widget.TextView;

import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.Activity.MenuPortActivity;
import com.lorlalia.sdk.inner.ui.Float.FloatBallMgr;
import com.lorlalia.sdk.inner.ui.Float.FloatWindow;

import org.cocos2dx.javascript.R;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import billing.Paid;
import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerGameTest {

    private static GameHarness loggedIn() throws Exception {
        GameHarness game = GameHarness.start();
        SdkManager.messageFromJs("init", "");
        SdkManager.messageFromJs("login", "");
        GameHarness.idle();
        GameHarness.submit("player1", "123456");
        return game;
    }

    /**
     * Builds an order with thirteen keys, each set to its own name plus "-1". For example,
     * goodsName becomes "goodsName-1", which the billing output is checked for.
     */
    private static String order() throws JSONException {
        JSONObject order = new JSONObject();
        for (String key : new String[]{"gameOrder", "server", "money", "goodsId", "goodsName", "goodsDes",
                "goodsNum", "roleLevel", "role", "roleId", "serverName", "exInfo", "vipLevel"}) {
            order.put(key, key + "-1");
        }
        return order.toString();
    }

    /**
     * typeId is the only parameter, so the two reports differ in type alone: 1 leaves isEnterGame
     * false and 5 sets it.
     */
    private static String role(int typeId) throws JSONException {
        return new JSONObject().put("server", "1").put("serverName", "一区").put("roleId", "r9")
                .put("roleName", "剑客").put("roleLevel", "35").put("createRoleTime", "1700000000")
                .put("changeTime", "1700000100").put("vip", "2").put("typeId", typeId).toString();
    }

    @Test
    public void payReachesBillingWhichAnswersUnpaidUnlessPaid() throws Exception {
        try (GameHarness game = loggedIn()) {
            SdkManager.messageFromJs("pay", order());
            GameHarness.idle();
            assertTrue(game.output().contains("goodName=goodsName-1"));
            // While billing answers unpaid, no 9100002 call may reach the script.
            assertFalse(game.scripts().toString().contains("9100002"));

            Paid.set(true);
            try {
                SdkManager.messageFromJs("pay", order());
                // There is no idle here: the 9100002 call is expected to be sent by the time
                // messageFromJs returns.
                assertTrue(game.scripts().contains("NativeToJs(\"9100002\", \"\")"));
            } finally {
                Paid.set(false);
            }
        }
    }

    @Test
    public void payWithAMissingFieldThrowsBeforeAnythingIsQueued() throws Exception {
        try (GameHarness game = loggedIn()) {
            JSONObject order = new JSONObject(order());
            // Dropping vipLevel must make messageFromJs throw JSONException itself.
            order.remove("vipLevel");
            try {
                SdkManager.messageFromJs("pay", order.toString());
                fail("a missing field must throw");
            } catch (JSONException expected) {
                // The idle drains anything the failed call might have posted, so the absent
                // billing line shows that nothing was queued.
                GameHarness.idle();
                assertFalse(game.output().contains("[billing]"));
            }
        }
    }

    @Test
    public void reportKeepsTheRoleAndEnterGameViewOpensTheRedBag() throws Exception {
        try (GameHarness game = loggedIn()) {
            BaseInfo info = PlatformManager.getInstance().getBaseInfo();
            SdkManager.messageFromJs("report", role(1));
            GameHarness.idle();
            assertEquals("剑客", info.extraData.getRoleName());
            // The uid 10001 comes from player1's login, not from the role JSON, which has no uid
            // key.
            assertEquals("10001", info.extraData.getUid());
            assertFalse(info.isEnterGame);

            SdkManager.messageFromJs("report", role(5));
            GameHarness.idle();
            assertTrue(info.isEnterGame);
            // Only the change time, under roleLevelMTime, and vip go into the extend string.
            assertEquals("{\"roleLevelMTime\":\"1700000100\",\"vip\":\"2\"}", info.extraData.getExtendstr());
            MenuPortActivity panel = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
            // The menu panel shows the reported level and server name separated by two spaces.
            assertEquals("35级  一区", ((TextView) panel.findViewById(R.id.tv_game_level)).getText().toString());
        }
    }

    @Test
    public void exitAsksAndOnlyConfirmEndsTheGame() throws Exception {
        try (GameHarness game = loggedIn()) {
            SdkManager.messageFromJs("lanvaDexExitGame", "");
            GameHarness.idle();
            // The negative button only dismisses the dialog; the game keeps running.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            GameHarness.idle();
            assertFalse(game.activity.isFinishing());

            SdkManager.messageFromJs("lanvaDexExitGame", "");
            GameHarness.idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameHarness.idle();
            assertTrue(game.activity.isFinishing());
            // Confirming both finishes the activity and kills the process, and the float ball is
            // taken down.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertFalse(FloatBallMgr.isShowing());
        }
    }

    @Test
    public void showAndHideTheFloats() throws Exception {
        try (GameHarness game = loggedIn()) {
            // "0" hides both the ball and the float window, and "1" shows both.
            SdkManager.showOrhHideFolatcent("0");
            GameHarness.idle();
            assertFalse(FloatBallMgr.isShowing() || FloatWindow.isShowing());
            SdkManager.showOrhHideFolatcent("1");
            GameHarness.idle();
            assertTrue(FloatBallMgr.isShowing() && FloatWindow.isShowing());
        }
    }
}
