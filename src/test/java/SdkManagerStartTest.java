/*
 * Robolectric tests of the game start: init reaching the script, the notice dialog and its stored
 * flag, the kpid and welcome image, the LeBian call, and how messageFromJs and sendFunc treat
 * names and data. noticeFlag reads the singleton SettingStore directly, so the flag one init
 * writes is still there at the next init in the same test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.lorlalia.sdk.inner.ui.dialog.NoticeDialog;
import com.lorlalia.sdk.inner.utils.db.SettingStore;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerStartTest {

    /**
     * Reads the flag of the first row, the notice row 1, from the database the notice dialog
     * writes.
     */
    private static String noticeFlag(AppActivity activity) {
        SettingStore store = SettingStore.getInstance(activity);
        store.open();
        String flag = store.queryAll().get(0).getFlag();
        // Closing ends only the current connection; the next open gets a writable database again.
        store.close();
        return flag;
    }

    @Test
    public void gameStartsAndInitReachesTheScript() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            SdkManager.messageFromJs("init", "");
            // Init answers the script with 9100000 and empty data before any idle.
            assertTrue(game.scripts().contains("NativeToJs(\"9100000\", \"\")"));
            // sdk_config.json sets isexit true
            assertEquals("1", SdkManager.getIsShowExitLayer());
            assertTrue(AppActivity.mSdkInitSuccess);
        }
    }

    @Test
    public void noticeShowsUntilItsButtonStoresZero() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            SdkManager.messageFromJs("init", "");
            GameHarness.idle();
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice instanceof NoticeDialog && notice.isShowing());
            // unticking the box stores "1": the notice comes again at the next init
            notice.findViewById(2).performClick();
            notice.findViewById(1).performClick();
            assertFalse(notice.isShowing());
            assertEquals("1", noticeFlag(game.activity));

            SdkManager.messageFromJs("init", "");
            GameHarness.idle();
            Dialog again = ShadowDialog.getLatestDialog();
            assertTrue(again instanceof NoticeDialog && again.isShowing());
            again.findViewById(1).performClick();
            // Clicking view 1 without first clicking view 2 stores "0".
            assertEquals("0", noticeFlag(game.activity));

            SdkManager.messageFromJs("init", "");
            GameHarness.idle();
            // No new dialog appears after the "0" flag, so the latest dialog is still the one
            // closed above.
            assertSame(again, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void kpidWelcomeImageAndLeBianSwitch() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            // kp_demo is the kpid meta-data value AppActivity read at start.
            assertEquals("kp_demo", SdkManager.getMaYiKpid());
            ViewGroup content = game.activity.findViewById(android.R.id.content);
            int children = content.getChildCount();
            SdkManager.clearWelcomeImage();
            GameHarness.idle();
            // Clearing removes exactly one child, the welcome image, from the content view.
            assertEquals(children - 1, content.getChildCount());
            // the LeBian class is absent from this app: the call is only logged
            SdkManager.setLeBianResExtracting(true);
            // The only effect checked is a LEBIAN-tagged log with exactly this text.
            assertTrue(ShadowLog.getLogsForTag("LEBIAN").stream()
                    .anyMatch(log -> log.msg.equals("setResExtractingCatch...")));
        }
    }

    @Test
    public void unknownNameIsOnlyLoggedAndDataIsEscaped() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            SdkManager.messageFromJs("Login", "");
            // Names are case-sensitive: "Login" is reported as unknown and sends nothing to the
            // script.
            assertTrue(game.output().contains("unknown name"));
            assertTrue(game.scripts().isEmpty());
            SdkManager.sendFunc("9100001", "a\"b\\c");
            // sendFunc escapes quotes and backslashes so the data stays one JavaScript string:
            // a"b\c arrives as "a\"b\\c" inside NativeToJs.
            assertEquals("NativeToJs(\"9100001\", \"a\\\"b\\\\c\")", game.scripts().get(0));
        }
    }
}
