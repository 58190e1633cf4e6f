/*
 * Builds the two menu panel activities under Robolectric and checks their window geometry, which
 * tab and fragment are showing, and how the middle tab chooses a red-bag fragment from the entered
 * game's server. The portrait panel sits at the bottom, at full width and four fifths of the
 * screen height. The landscape panel sits on the left, at three quarters of the width and full
 * height. The helpers read the fragment manager and the tip text after calling GameHarness.idle().
 */
package com.lorlalia.sdk.inner.ui.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /** Simple names of the fragments that show, e.g. [RedBagNoFragment]. */
    private static List<String> shown(FragmentActivity activity) {
        // idle() runs first so the list reflects what a preceding tab click queued, which the
        // tab-switch checks rely on.
        GameHarness.idle();
        List<String> names = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments can stay added while hidden, so only the ones that are not hidden count as
            // shown.
            if (!f.isHidden()) {
                names.add(f.getClass().getSimpleName());
            }
        }
        return names;
    }

    private static String tip(FragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_no_tip)).getText().toString();
    }

    @Test
    public void panelOpensOnTheMiddleTabAndSwitchesTabs() {
        try (GameHarness game = GameHarness.start().init().login("player1", "123456")) {
            MenuPortActivity port = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
            DisplayMetrics display = port.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = port.getWindow().getAttributes();
            assertEquals(Gravity.BOTTOM, lp.gravity);
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
            // The expected height divides before it multiplies: a height of 1920 gives 1920 / 5 *
            // 4 = 1536.
            assertEquals(display.heightPixels / 5 * 4, lp.height);

            // With no game entered, the panel opens on tab 2 and shows RedBagNoFragment with the
            // tip used before any game is entered.
            assertTrue(port.findViewById(R.id.iv_tab_2).isSelected());
            assertEquals("[RedBagNoFragment]", shown(port).toString());
            assertEquals("请先进入游戏再参与红包活动", tip(port));

            port.findViewById(R.id.rlt_my).performClick();
            assertEquals("[MyFragment]", shown(port).toString());
            assertTrue(port.findViewById(R.id.iv_tab_1).isSelected());
            assertFalse(port.findViewById(R.id.iv_tab_2).isSelected());
            port.findViewById(R.id.rlt_gift).performClick();
            assertEquals("[GiftFragment]", shown(port).toString());
            // For the gift tab, the selected state is checked on its label, tv_tab_3; the other
            // tabs are checked on their icons.
            assertTrue(port.findViewById(R.id.tv_tab_3).isSelected());
            port.findViewById(R.id.rlt_money).performClick();
            assertEquals("[RedBagNoFragment]", shown(port).toString());
            // Closing finishes the activity instead of only hiding the panel.
            port.findViewById(R.id.iv_close).performClick();
            assertTrue(port.isFinishing());

            // The landscape checks reuse the display metrics read from the portrait activity, so
            // no rotation is applied.
            MenuLandActivity land = Robolectric.buildActivity(MenuLandActivity.class).setup().get();
            lp = land.getWindow().getAttributes();
            assertEquals(Gravity.LEFT, lp.gravity);
            // A width of 1080 gives 1080 / 4 * 3 = 810.
            assertEquals(display.widthPixels / 4 * 3, lp.width);
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.height);
            assertEquals("[RedBagNoFragment]", shown(land).toString());
            land.findViewById(R.id.iv_close).performClick();
            assertTrue(land.isFinishing());
        }
    }

    @Test
    public void middleTabShowsRedBagsOnlyOnAnActivityServer() {
        try (GameHarness game = GameHarness.start().init().login("player1", "123456")) {
            // activityServer is ["1","2"]: a later entry matches too
            GameHarness.enterGame("2");
            MenuPortActivity listed = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
            assertEquals("[RedBagFragment]", shown(listed).toString());

            // Entering "3" after "2" changes the result. The landscape panel now falls back to
            // RedBagNoFragment, with the tip for a server that has no red-bag activity instead of
            // the enter-game tip.
            GameHarness.enterGame("3");
            MenuLandActivity unlisted = Robolectric.buildActivity(MenuLandActivity.class).setup().get();
            assertEquals("[RedBagNoFragment]", shown(unlisted).toString());
            assertEquals("当前区服暂未开放红包活动", tip(unlisted));
        }
    }
}
