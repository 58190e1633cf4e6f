package com.lorlalia.sdk.inner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.lorlalia.sdk.inner.ui.Activity.MenuPortActivity;

import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServerStandIn;
import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class RedBagFragmentTest {

    /** Reports a role on activity server 1 and opens the panel on the red-bag tab. */
    private static MenuPortActivity openRedBags() {
        // The reported role (hero, level 35, server S1) is what the header shows and what the
        // level rows are checked against.
        GameHarness.enterGame("1");
        MenuPortActivity panel = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
        GameHarness.idle();
        return panel;
    }

    /** The list on pager page 0 (level) or 1 (pay); the pager adds both pages in order. */
    private static ListView list(MenuPortActivity panel, int page) {
        // Relies on the pager holding the level list as child 0 and the pay list as child 1; if
        // that order changes, the pages swap.
        return (ListView) ((ViewPager) panel.findViewById(R.id.viewPager)).getChildAt(page);
    }

    private static String row(ListView list, int position, int id) {
        // Passing a null convertView inflates a fresh row from the adapter's current data, so the
        // text reflects claims made since the list was laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The return of an ACTION_DOWN at (5, 5) shows whether the pager takes touches at all: the
     * level page refuses swiping and the pay page allows it.
     */
    private static boolean swipes(ViewPager pager) {
        long now = SystemClock.uptimeMillis();
        return pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void rewardsListClaimRulesAndShare() throws Exception {
        try (GameHarness game = GameHarness.start().init().login("player1", "123456")) {
            MenuPortActivity panel = openRedBags();
            assertEquals("hero", ((TextView) panel.findViewById(R.id.tv_game_name)).getText().toString());
            assertEquals("35级  S1", ((TextView) panel.findViewById(R.id.tv_game_level)).getText().toString());

            ListView levels = list(panel, 0);
            assertEquals(4, levels.getAdapter().getCount());
            assertEquals("新人红包：首次进入游戏奖励1元", row(levels, 0, R.id.tv_content));
            assertEquals("创角15天内等级达到60级，奖励10元(限前100名)", row(levels, 3, R.id.tv_content));
            // At level 35 the level-10 reward in row 1 can be claimed, while the level-60 reward
            // in row 3 is not reached.
            assertEquals("领取", row(levels, 1, R.id.btn_gain));
            assertEquals("未达成", row(levels, 3, R.id.btn_gain));

            ViewPager pager = panel.findViewById(R.id.viewPager);
            TextView levelTab = panel.findViewById(R.id.tv_level_bag);
            TextView payTab = panel.findViewById(R.id.tv_pay_bag);
            assertTrue(levelTab.isSelected());
            assertFalse(swipes(pager));
            // Clicking a tab both moves the pager and switches which tab view is selected.
            payTab.performClick();
            assertEquals(1, pager.getCurrentItem());
            assertTrue(payTab.isSelected());
            assertFalse(levelTab.isSelected());
            assertTrue(swipes(pager));
            ListView pays = list(panel, 1);
            assertEquals(2, pays.getAdapter().getCount());
            assertEquals("创角3日内累充6元，返还1元", row(pays, 0, R.id.tv_content));
            assertEquals("1元", row(pays, 0, R.id.tv_award));
            levelTab.performClick();
            assertEquals(0, pager.getCurrentItem());
            assertFalse(swipes(pager));

            // claim the level-10 reward (row 1)
            levels.getAdapter().getView(1, null, levels).findViewById(R.id.btn_gain).performClick();
            JSONObject account = game.state.getJSONArray("accounts").getJSONObject(0);
            assertEquals("[\"3:1\"]", account.getJSONArray("claimed").toString());
            assertEquals(8, account.getInt("balance"));
            assertEquals("已领取", row(levels, 1, R.id.btn_gain));
            // the server has the level-30 reward claimed already: its msg shows in FailDialog
            account.getJSONArray("claimed").put("3:2");
            levels.getAdapter().getView(2, null, levels).findViewById(R.id.btn_gain).performClick();
            Dialog fail = ShadowDialog.getLatestDialog();
            assertEquals("奖励已领取", ((TextView) fail.findViewById(R.id.tv_fail)).getText().toString());
            fail.findViewById(R.id.iv_close).performClick();
            GameHarness.idle();
            assertFalse(fail.isShowing());
            // After a refused claim the row keeps its 领取 label; only a successful claim turns it
            // into 已领取.
            assertEquals("领取", row(levels, 2, R.id.btn_gain));

            panel.findViewById(R.id.btn_act_rules).performClick();
            assertEquals("1.活动期间创建角色即可参与。\n2.红包可兑换到绑定的微信。",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_activity_rules_content)).getText().toString());

            panel.findViewById(R.id.btn_share_game).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertEquals("http://127.0.0.1/share/demo", ((TextView) share.findViewById(R.id.tv_game_url)).getText().toString());
            share.findViewById(R.id.btn_wechat_bind_num).performClick();
            assertEquals("http://127.0.0.1/share/demo", ((ClipboardManager) panel.getSystemService(Context.CLIPBOARD_SERVICE))
                    .getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
            ImageView qr = share.findViewById(R.id.iv_share_code);
            GameHarness.idle(); // the code is drawn on a worker thread
            // Only after the worker has drawn it does the image have a drawable and the scan hint
            // show.
            assertNotNull(qr.getDrawable());
            assertEquals(View.VISIBLE, share.findViewById(R.id.tv_scan).getVisibility());
        }
    }

    @Test
    public void claimedNewcomerGoesLastAndPayRewardsNeedTheirStatus() throws Exception {
        JSONObject seed = SdkServerStandIn.seed();
        // Setting payBonusStatus to 0 hides the pay tab and leaves the pay list without an
        // adapter, and clearing the config's code leaves the share dialog without a QR image or
        // scan hint.
        seed.getJSONObject("config").put("payBonusStatus", 0).put("code", "");
        // With the newcomer reward already claimed, it moves from row 0 to the end: the level-10
        // reward becomes row 0 and the newcomer shows as 已领取 in row 3.
        seed.getJSONArray("accounts").getJSONObject(0).getJSONArray("claimed").put("1:0");
        try (GameHarness game = GameHarness.start(seed).init().login("player1", "123456")) {
            MenuPortActivity panel = openRedBags();
            ListView levels = list(panel, 0);
            assertEquals("创角7天内等级达到10级，奖励2元", row(levels, 0, R.id.tv_content));
            assertEquals("新人红包：首次进入游戏奖励1元", row(levels, 3, R.id.tv_content));
            assertEquals("已领取", row(levels, 3, R.id.btn_gain));
            assertEquals(View.GONE, panel.findViewById(R.id.tv_pay_bag).getVisibility());
            assertNull(list(panel, 1).getAdapter());

            panel.findViewById(R.id.btn_share_game).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertEquals(View.GONE, share.findViewById(R.id.iv_share_code).getVisibility());
            assertEquals(View.GONE, share.findViewById(R.id.tv_scan).getVisibility());
        }
    }
}
