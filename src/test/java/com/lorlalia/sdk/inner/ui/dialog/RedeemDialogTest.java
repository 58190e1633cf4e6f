/*
 * Walks the redeem flow from the profile tab of the portrait menu panel: picking an amount in the
 * grid, confirming the name on the first redeem, the server-side exchange, the balance shown
 * afterwards and the withdrawal record. Local checks run in a fixed order, amount picked, then
 * balance, then game entered, and a failing check shows a toast without changing the stored
 * balance. A latch passed to holdReplies holds back the server's reply, so the dialog's waiting
 * state can be seen before the exchange completes.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import java.util.concurrent.CountDownLatch;

import com.lorlalia.sdk.inner.model.BonusManager;
import com.lorlalia.sdk.inner.ui.Activity.MenuPortActivity;

import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class RedeemDialogTest {

    private static MenuPortActivity openMyTab() {
        MenuPortActivity panel = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
        panel.findViewById(R.id.rlt_my).performClick();
        GameHarness.idle();
        return panel;
    }

    /** Opens the redeem dialog from the profile. */
    private static Dialog openRedeem(MenuPortActivity panel) {
        panel.findViewById(R.id.btn_redeem).performClick();
        Dialog redeem = ShadowDialog.getLatestDialog();
        // The grid gets no layout pass here, so populateItems creates its child views before pick
        // and getChildAt use them.
        shadowOf((GridView) redeem.findViewById(R.id.gv_red_bag_redeem)).populateItems();
        return redeem;
    }

    private static void pick(Dialog redeem, int position) {
        GridView grid = redeem.findViewById(R.id.gv_red_bag_redeem);
        // The position is passed both as the position and as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        GameHarness.idle();
    }

    private static String press(Dialog redeem) {
        redeem.findViewById(R.id.btn_redeem).performClick();
        GameHarness.idle();
        // Returns the latest toast, which may be left over from an earlier press if this press
        // showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRedeemConfirmsTheNameThenExchanges() throws Exception {
        try (GameHarness game = GameHarness.start().init().login("player1", "123456")) {
            GameHarness.enterGame("1");
            MenuPortActivity panel = openMyTab();
            Dialog redeem = openRedeem(panel);
            GridView grid = redeem.findViewById(R.id.gv_red_bag_redeem);
            // There are three amounts, the first labelled 1元; the exchange and detail checks show
            // index 1 is 5, and index 2 is the 10 that exceeds the balance.
            assertEquals(3, grid.getChildCount());
            assertEquals("1元", ((TextView) grid.getChildAt(0)).getText().toString());
            // Picking 2 and then 1 leaves only 1 selected, both in the BonusManager items and in
            // the views' activated state.
            pick(redeem, 2);
            pick(redeem, 1);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == 1, ((BonusManager) grid.getAdapter().getItem(i)).isSelected());
                assertEquals(i == 1, grid.getChildAt(i).isActivated());
            }
            assertTrue(redeem.findViewById(R.id.btn_redeem).isSelected());

            // The first press opens a confirm dialog showing the stored name and ID instead of
            // exchanging.
            press(redeem);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("真实姓名：张三", text(confirm, R.id.tv_name));
            assertEquals("身份证：110101199001011234", text(confirm, R.id.tv_id));
            // Modify opens the ID verification page for player1 and forget opens a dialog with
            // btn_ok, while the confirm dialog stays available for the confirm click.
            confirm.findViewById(R.id.btn_modify).performClick();
            WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_page);
            assertTrue(shadowOf(page).getLastLoadedUrl().contains("/web/id_verification?username=player1"));
            confirm.findViewById(R.id.tv_forget).performClick();
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
            // Confirming only closes the dialog; a balance still at 6 shows nothing has been
            // exchanged yet.
            confirm.findViewById(R.id.btn_confirm).performClick();
            assertFalse(confirm.isShowing());
            assertEquals(6, game.state.getJSONArray("accounts").getJSONObject(0).getInt("balance"));

            CountDownLatch gate = new CountDownLatch(1);
            // Replies are held until the latch is counted down, so the disabled button can be seen
            // while the request is in flight.
            game.server.holdReplies(gate);
            redeem.findViewById(R.id.btn_redeem).performClick();
            ShadowLooper.idleMainLooper(); // the dialog waits for the server without blocking
            assertTrue(redeem.isShowing());
            assertFalse(redeem.findViewById(R.id.btn_redeem).isEnabled());
            // Releasing the gate lets the exchange finish: the balance goes from 6 - 5 to 1, the
            // dialog closes and the panel shows 1.0元.
            gate.countDown();
            GameHarness.idle();
            assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
            JSONObject account = game.state.getJSONArray("accounts").getJSONObject(0);
            assertEquals(1, account.getInt("balance"));
            assertFalse(redeem.isShowing());
            assertEquals("1.0元", ((TextView) panel.findViewById(R.id.tv_money_num)).getText().toString());

            panel.findViewById(R.id.tv_red_bag_detail).performClick();
            Dialog details = ShadowDialog.getLatestDialog();
            // 8 is the value of View.GONE.
            assertEquals(8, details.findViewById(R.id.textView).getVisibility());
            ListView records = details.findViewById(R.id.lv_red_bag_detail);
            assertEquals(1, records.getAdapter().getCount());
            // getView with no convert view builds the row directly, since the list is not laid
            // out.
            View record = records.getAdapter().getView(0, null, records);
            assertEquals("5元", ((TextView) record.findViewById(R.id.tv_money)).getText().toString());
            // The new withdrawal shows 5元 and the under-review state.
            assertEquals("审核中", ((TextView) record.findViewById(R.id.tv_state)).getText().toString());
            details.findViewById(R.id.iv_close).performClick();

            // the server refuses what the stored balance allows: its msg shows
            account.put("balance", 0);
            redeem = openRedeem(panel);
            pick(redeem, 0);
            // The panel still shows a balance of 1, so picking 1 passes the local check, the
            // request goes out, the server's msg is toasted and the dialog stays open.
            assertEquals("红包余额不足", press(redeem));
            assertTrue(redeem.isShowing());
        }
    }

    @Test
    public void redeemChecksAmountThenBalanceThenGame() throws Exception {
        try (GameHarness game = GameHarness.start().init().login("player1", "123456")) {
            Dialog redeem = openRedeem(openMyTab());
            // Nothing is picked yet, so the first check fails before the balance or the game is
            // looked at.
            assertEquals("请选择兑换金额", press(redeem));
            // 10 is above the balance of 6, and the game is not entered either
            pick(redeem, 2);
            assertEquals("未达到提现要求", press(redeem));
            // 1 fits the balance of 6, so only the missing game entry is left to fail.
            pick(redeem, 0);
            assertEquals("请选择角色后进行兑换操作", press(redeem));
            assertTrue(redeem.isShowing());
            // None of the three presses reached the exchange, since the stored balance is still 6.
            assertEquals(6, game.state.getJSONArray("accounts").getJSONObject(0).getInt("balance"));
        }
    }
}
