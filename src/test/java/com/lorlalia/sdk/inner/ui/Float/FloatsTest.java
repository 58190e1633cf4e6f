/*
 * Exercises the floats shown over the game after login: the ball with its item strip, the red-bag
 * float that opens the menu panel, and the PopupWindow-based FloatBall. Floats are found among the
 * views held by Robolectric's window manager, touches are fed in as synthetic MotionEvents, and
 * the main looper's clock is advanced so delays can be checked just before and just after they
 * fire. Page items are checked through the URL that the latest dialog's WebView loaded. Logging
 * out from a float goes through a confirm dialog, hides the float and leads to a new sign-in.
 */
package com.lorlalia.sdk.inner.ui.Float;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lanvadex.msdk.ZSwanCore;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.Activity.MenuLandActivity;
import com.lorlalia.sdk.inner.ui.Activity.MenuPortActivity;
import com.lorlalia.sdk.inner.ui.OrientationConfig;
import com.lorlalia.sdk.inner.ui.floatmenu.MenuItemView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdkserver.SdkServerStandIn;
import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class FloatsTest {

    @Test
    public void ballStripOpensEachPageAndLogoutSwitchesAccount() throws Exception {
        try (GameHarness game = loggedInWithFloats(SdkServerStandIn.seed())) {
            FrameLayout ball = window(game.activity, FrameLayout.class);
            // Child 0 is the item strip and child 1 is the logo; the strip starts hidden and each
            // tap on the ball toggles it.
            LinearLayout strip = (LinearLayout) ball.getChildAt(0);
            assertEquals(View.GONE, strip.getVisibility());
            tap(ball, 10, 10);
            assertEquals(View.VISIBLE, strip.getVisibility());
            tap(ball, 10, 10);
            assertEquals(View.GONE, strip.getVisibility());

            // There are seven items with LOGOUT last, so the loop below opens the first six pages
            // and index 6 is the logout item.
            assertEquals("[USER, MALL, GAME, NEWS, GIFT, BBS, LOGOUT]", types(strip).toString());
            for (int i = 0; i < 6; i++) {
                // The strip is reopened on each pass, because choosing an item hides it again.
                tap(ball, 10, 10);
                strip.getChildAt(i).performClick();
                GameHarness.idle();
                assertEquals(View.GONE, strip.getVisibility());
                // The lower-cased type name is the page path, for example MALL loads /web/mall;
                // Locale.ROOT keeps the lower-casing from depending on the device's default
                // locale.
                assertPage(game, types(strip).get(i).toLowerCase(Locale.ROOT), "player1");
            }

            strip.getChildAt(6).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            strip.getChildAt(0).performClick(); // ignored while the dialog shows
            // The latest dialog is still the question, so the USER click opened no page on top of
            // it.
            assertSame(ask, ShadowDialog.getLatestDialog());
            // The positive button only closes the question and the ball stays; the neutral button,
            // pressed below, logs out.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            GameHarness.idle();
            assertFalse(ask.isShowing());
            assertTrue(FloatBallMgr.isShowing());

            strip.getChildAt(6).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            GameHarness.idle();
            assertFalse(FloatBallMgr.isShowing());
            // After a float logout, signing in as player2 makes the last game callback start with
            // ChangeAccount:1:10002.
            GameHarness.submit("player2", "654321");
            String last = game.callbacks.get(game.callbacks.size() - 1);
            assertTrue(last, last.startsWith("ChangeAccount:1:10002,"));
        }
    }

    @Test
    public void ballMovesPastThreePixelsSnapsAtHalfWidthAndTucksInAfterFiveSeconds() throws Exception {
        try (GameHarness game = loggedInWithFloats(SdkServerStandIn.seed())) {
            FrameLayout ball = window(game.activity, FrameLayout.class);
            // The assertions read this same params object after each event, so x, y and alpha show
            // where the ball moved.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
            int width = game.activity.getResources().getDisplayMetrics().widthPixels;
            int y = params.y;
            View logo = ball.getChildAt(1);

            touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
            idleFor(7000); // the hide after the entry animation comes while the finger is down
            // Alpha is still 1, so the ball was not faded while the finger was held down.
            assertEquals(1f, params.alpha, 0f);
            touch(ball, MotionEvent.ACTION_MOVE, 13, 100); // 3 px across: stays
            // A move of 3 px from the down point stays within the threshold, so neither x nor the
            // y of 100 takes effect.
            assertEquals(0, params.x);
            assertEquals(y, params.y);
            // Dropped one pixel left of half the width, for example 539 of 1080, the ball snaps to
            // the left edge at x 0 and keeps the drop's y of 100.
            touch(ball, MotionEvent.ACTION_MOVE, width / 2 - 1, 100);
            touch(ball, MotionEvent.ACTION_UP, width / 2 - 1, 100);
            assertEquals(0, params.x);
            assertEquals(100, params.y);
            // A drop exactly at half the width, for example 540 of 1080, snaps right, which puts x
            // at the full width.
            drag(ball, 10, 10, width / 2, 120);
            assertEquals(width, params.x);

            // The tuck-in delay counts from the last release. At 4900 ms alpha is still full; at
            // 5000 ms the ball has faded to 0.6 and a negative right margin pushes the logo past
            // the edge.
            idleFor(4900);
            assertEquals(1f, params.alpha, 0f);
            idleFor(100);
            assertEquals(0.6f, params.alpha, 0.001f);
            assertTrue(((FrameLayout.LayoutParams) logo.getLayoutParams()).rightMargin < 0);
            // A new touch brings back the margin and full alpha at once, before any move or
            // release.
            touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
            assertEquals(0, ((FrameLayout.LayoutParams) logo.getLayoutParams()).rightMargin);
            assertEquals(1f, params.alpha, 0f);

            // after a logout and a new sign-in the ball starts on the left, laid out for the left
            touch(ball, MotionEvent.ACTION_UP, 5, 5);
            LinearLayout strip = (LinearLayout) ball.getChildAt(0);
            // The last child is always the logout item, whether or not the mall item is present.
            strip.getChildAt(strip.getChildCount() - 1).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            GameHarness.idle();
            GameHarness.submit("player2", "654321");
            ZSwanCore.getInstance().showFolatcent(); // as SdkManager does on a switch
            GameHarness.idle();
            FrameLayout newBall = window(game.activity, FrameLayout.class);
            FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) newBall.getChildAt(1).getLayoutParams();
            // The new ball starts at x 0 with its logo gravity on the left, even though the old
            // ball was docked on the right.
            assertEquals(0, ((WindowManager.LayoutParams) newBall.getLayoutParams()).x);
            assertEquals(Gravity.LEFT | Gravity.CENTER, logoParams.gravity);
            // After 12 s the tuck-in has pulled the logo off the left edge through leftMargin,
            // leaving rightMargin at 0.
            idleFor(12000);
            logoParams = (FrameLayout.LayoutParams) newBall.getChildAt(1).getLayoutParams();
            assertTrue(logoParams.leftMargin < 0 && logoParams.rightMargin == 0);
        }
    }

    @Test
    public void mallItemOnlyWithShopStateOne() throws Exception {
        JSONObject seed = SdkServerStandIn.seed();
        // shopState is a string in the seed's config; "0" drops the MALL item and leaves the other
        // six in the same order.
        seed.getJSONObject("config").put("shopState", "0");
        try (GameHarness game = loggedInWithFloats(seed)) {
            LinearLayout strip = (LinearLayout) window(game.activity, FrameLayout.class).getChildAt(0);
            assertEquals("[USER, GAME, NEWS, GIFT, BBS, LOGOUT]", types(strip).toString());
        }
    }

    @Test
    public void redBagFloatDocksAfterTwoSecondsAndOpensTheMenuForTheOrientation() throws Exception {
        try (GameHarness game = loggedInWithFloats(SdkServerStandIn.seed())) {
            RelativeLayout float_ = window(game.activity, RelativeLayout.class);
            // Docking waits 2 s. At 1900 ms the left margin is still 0; by 2100 ms it is negative,
            // which pushes the float partly off the left edge.
            idleFor(1900);
            assertEquals(0, margins(float_).leftMargin);
            idleFor(200);
            assertTrue(margins(float_).leftMargin < 0);

            // Earlier starts are cleared so getNextStartedActivity returns only what these taps
            // launch.
            shadowOf(game.activity).clearNextStartedActivities();
            // The orientation is read when the tap happens: 1 opens MenuPortActivity and 0 opens
            // MenuLandActivity.
            OrientationConfig.orientation = 1;
            tap(float_, 10, 10);
            assertEquals(MenuPortActivity.class.getName(),
                    shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
            OrientationConfig.orientation = 0;
            tap(float_, 10, 10);
            assertEquals(MenuLandActivity.class.getName(),
                    shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void redBagFloatSkipsDockingWhileDraggedAndSnapsAtHalfWidth() throws Exception {
        try (GameHarness game = loggedInWithFloats(SdkServerStandIn.seed())) {
            RelativeLayout float_ = window(game.activity, RelativeLayout.class);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) float_.getLayoutParams();
            int width = game.activity.getResources().getDisplayMetrics().widthPixels;
            shadowOf(game.activity).clearNextStartedActivities();
            // Holding the finger down through the 2 s delay keeps the float undocked, with the
            // margin still 0 after 3 s.
            touch(float_, MotionEvent.ACTION_DOWN, 10, 10);
            idleFor(3000);
            assertEquals(0, margins(float_).leftMargin);
            touch(float_, MotionEvent.ACTION_MOVE, width / 2, 13); // 3 px down: stays
            assertEquals(0, params.x);
            // Released at exactly half the width, the float snaps to x equal to the width; 2 s
            // later it docks off that edge through a negative right margin.
            touch(float_, MotionEvent.ACTION_MOVE, width / 2, 100);
            touch(float_, MotionEvent.ACTION_UP, width / 2, 100);
            assertEquals(width, params.x);
            idleFor(2000);
            assertTrue(margins(float_).rightMargin < 0);
            // The drag opened no activity, unlike the taps in the previous test.
            assertTrue(shadowOf(game.activity).getNextStartedActivity() == null);
        }
    }

    @Test
    public void popupBallDocksOpensItsMenuPagesAndLogsOut() throws Exception {
        // Only start() is the resource; init and login run inside the try so close() still runs if
        // they fail.
        try (GameHarness game = GameHarness.start()) {
            game.init().login("player1", "123456");
            FloatBall ball = FloatBall.getInstance();
            ball.show();
            GameHarness.idle();
            // Touches go to the popup's root view, whose layout params are the popup window's own.
            View decor = ball.getContentView().getRootView();
            int width = game.activity.getResources().getDisplayMetrics().widthPixels;
            // A tap near the right edge opens the menu popup and docks the ball right, at x =
            // width - ball width.
            tap(decor, width - 10, 200);
            PopupWindow menu = latestPopup();
            // latestPopup now returns a second PopupWindow, the menu, rather than the ball.
            assertNotSame(ball, menu);
            assertTrue(menu.isShowing());
            assertEquals(width - ball.getWidth(), ((WindowManager.LayoutParams) decor.getLayoutParams()).x);

            ViewGroup buttons = (ViewGroup) menu.getContentView();
            // The menu's order differs from the strip's, with BBS second and MALL last; logout is
            // at index 6.
            String[] pages = {"user", "bbs", "game", "news", "gift", "mall"};
            for (int i = 0; i < pages.length; i++) {
                buttons.getChildAt(i).performClick();
                GameHarness.idle();
                // Each page click closes the menu, and the loop still clicks the next button
                // without reopening it.
                assertFalse(menu.isShowing());
                assertPage(game, pages[i], "player1");
            }
            buttons.getChildAt(6).performClick();
            // The positive button keeps the ball. The neutral button, pressed below, hides it,
            // after which getInstance returns a different FloatBall.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(ball.isShowing());
            buttons.getChildAt(6).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            GameHarness.idle();
            assertFalse(ball.isShowing());
            assertNotSame(ball, FloatBall.getInstance());
            // After logout, the latest dialog is one that has an et_first field.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.et_first) != null);
        }
    }

    @Test
    public void popupBallTellsTapFromDragByTouchSlop() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            game.init().login("player1", "123456");
            FloatBall ball = FloatBall.getInstance();
            ball.show();
            View decor = ball.getContentView().getRootView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) decor.getLayoutParams();
            // The scaled touch slop is the platform's distance a pointer must travel before a
            // touch counts as a drag.
            int slop = android.view.ViewConfiguration.get(game.activity).getScaledTouchSlop();
            // A move of exactly slop counts as a drag, and the one below, one pixel short, counts
            // as a tap.
            drag(decor, 10, 200, 10 + slop, 200);
            assertSame(ball, latestPopup()); // a drag: no menu, docked at the release point
            assertEquals(0, params.x);
            // The ball docks on the left at the release point, centred on it: y = 200 - height /
            // 2.
            assertEquals(200 - ball.getHeight() / 2, params.y);
            drag(decor, 10, 200, 9 + slop, 200);
            PopupWindow menu = latestPopup();
            assertTrue(menu != ball && menu.isShowing());
            idleFor(5000); // the delayed hide closes the menu; one tap opens it again
            assertFalse(menu.isShowing());
            // A single tap reopens the same menu object.
            tap(decor, 10, 200);
            assertTrue(menu.isShowing());
        }
    }

    @Test
    public void hideAndPrepareLogoutRemoveTheFloats() throws Exception {
        try (GameHarness game = loggedInWithFloats(SdkServerStandIn.seed())) {
            ZSwanCore.getInstance().hideFolatcent();
            GameHarness.idle();
            assertFalse(FloatBallMgr.isShowing());
            assertFalse(FloatWindow.isShowing());
            ZSwanCore.getInstance().showFolatcent();
            GameHarness.idle();
            assertTrue(FloatBallMgr.isShowing() && FloatWindow.isShowing());
            // prepareLogout alone, without the logout dialog, removes both floats.
            PlatformManager.getInstance().prepareLogout();
            GameHarness.idle();
            assertFalse(FloatBallMgr.isShowing());
            assertFalse(FloatWindow.isShowing());
        }
    }

    /**
     * The seed goes to start() before anything runs, and the floats are shown explicitly after
     * login; the harness is returned open for the caller's try-with-resources.
     */
    private static GameHarness loggedInWithFloats(JSONObject seed) {
        GameHarness game = GameHarness.start(seed);
        game.init().login("player1", "123456");
        ZSwanCore.getInstance().showFolatcent();
        return game;
    }

    /**
     * Views are matched by exact class rather than instanceof, so a subclass would not match, and
     * the first match is returned.
     */
    private static <T extends View> T window(Activity activity, Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View view : wm.getViews()) {
            if (view.getClass() == type) {
                return type.cast(view);
            }
        }
        // The failure lists every window view, so a missing float shows what was there instead.
        throw new AssertionError("no window " + type + " in " + wm.getViews());
    }

    private static List<String> types(LinearLayout strip) {
        List<String> types = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Each strip child is cast to MenuItemView, so any other view fails the test here.
            types.add(((MenuItemView) strip.getChildAt(i)).getMenuItem().getType().name());
        }
        return types;
    }

    private static RelativeLayout.LayoutParams margins(RelativeLayout float_) {
        // The float's first child carries the margins that docking changes.
        return (RelativeLayout.LayoutParams) float_.getChildAt(0).getLayoutParams();
    }

    /**
     * The latest dialog must be showing a page whose URL is the server address, /web/ and the
     * type, with username and the current gAppId as the query. It is dismissed afterwards so the
     * next page's dialog becomes the latest.
     */
    private static void assertPage(GameHarness game, String type, String user) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.wv_page);
        assertEquals(game.server.address() + "/web/" + type + "?username=" + user + "&appid="
                + PlatformManager.getInstance().getBaseInfo().gAppId, shadowOf(page).getLastLoadedUrl());
        dialog.dismiss();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets a fresh timestamp and is recycled after dispatch, because obtain takes
        // events from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        // A tap is a zero-length drag: down, a move to the same point, then up.
        drag(view, x, y, x, y);
    }

    private static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // idle() runs after the release, so the checks that follow a tap or drag see what the up
        // event queued.
        GameHarness.idle();
    }

    private static PopupWindow latestPopup() {
        // The latest popup is tracked on the application's shadow, which is where both the ball
        // and its menu are found.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due, so tests can
        // land just before or just after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
