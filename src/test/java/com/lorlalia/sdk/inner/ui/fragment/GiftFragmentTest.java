package com.lorlalia.sdk.inner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.ui.Activity.MenuPortActivity;

import org.cocos2dx.javascript.R;
import org.json.JSONArray;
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
public class GiftFragmentTest {

    private static MenuPortActivity openGifts() {
        MenuPortActivity panel = Robolectric.buildActivity(MenuPortActivity.class).setup().get();
        panel.findViewById(R.id.rlt_gift).performClick();
        GameHarness.idle();
        return panel;
    }

    private static ListView list(MenuPortActivity panel) {
        return panel.findViewById(R.id.lt_gift_list);
    }

    /** Scrolls the list to its last row; returns how many rows it then holds. */
    private static int scrollToEnd(ListView list) {
        // Selecting the last row is what triggers the next page request; idling afterwards lets
        // the fetch and the adapter update finish, so the count returned already includes any new
        // rows.
        list.setSelection(list.getAdapter().getCount() - 1);
        GameHarness.idle();
        return list.getAdapter().getCount();
    }

    /**
     * Reads the first item of the primary clip, so it must follow a copy click; with nothing
     * copied the chain has no clip to read.
     */
    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void giftsLoadByPageAndGiveTheirCodes() throws Exception {
        try (GameHarness game = GameHarness.start().init().login("player1", "123456")) {
            MenuPortActivity panel = openGifts();
            ListView list = list(panel);
            // The first page holds 10 of the seed's 12 gifts, the first scroll loads the other 2,
            // and a second scroll asks for nothing more because every page is loaded.
            assertEquals(10, list.getAdapter().getCount());
            assertEquals(12, scrollToEnd(list));
            assertEquals(12, scrollToEnd(list));

            // After the scroll the last laid-out child is gift 12, so its dialog must show that
            // gift's title, content and code.
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_gift_get).performClick();
            Dialog gift = ShadowDialog.getLatestDialog();
            assertEquals("新手礼包12", ((TextView) gift.findViewById(R.id.tv_gift_title)).getText().toString());
            assertEquals("金币x1200，体力x5", ((TextView) gift.findViewById(R.id.tv_gift_content)).getText().toString());
            assertEquals("G12-AAAA", ((TextView) gift.findViewById(R.id.tv_gift_code)).getText().toString());
            gift.findViewById(R.id.btn_gift_copy).performClick();
            assertEquals("G12-AAAA", clip(panel));
            // The copy button also dismisses the gift dialog.
            assertFalse(gift.isShowing());

            panel.findViewById(R.id.tv_copy).performClick();
            assertEquals("W-demogame", clip(panel));
            // Without WeChat installed the text is still copied, and only then does the install
            // toast show.
            assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            // Registering the package with the shadow package manager makes the next click start
            // WeChat's launcher activity instead of toasting.
            shadowOf(panel.getPackageManager()).installPackage(wechat);
            panel.findViewById(R.id.tv_copy).performClick();
            assertEquals("com.tencent.mm.ui.LauncherUI",
                    shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pageCountComesFromTheCountInTens() throws Exception {
        JSONObject seed = SdkServerStandIn.seed();
        JSONArray gifts = seed.getJSONArray("gifts");
        // Index 11 is removed before 10 so that the eleventh gift's index does not shift; the seed
        // is left with 10 gifts.
        gifts.remove(11);
        Object eleventh = gifts.remove(10);
        try (GameHarness game = GameHarness.start(seed).init().login("player1", "123456")) {
            // a count of 10 is one page: nothing more is asked for, even once the server has more
            ListView list = list(openGifts());
            // The eleventh gift goes back into the server's list only after the panel has loaded,
            // so the client has already fixed one page from a count of 10 and never asks again.
            gifts.put(eleventh);
            assertEquals(10, scrollToEnd(list));
        }
        // This harness starts from the same seed object, which holds 11 gifts again, so two pages
        // are expected and the scroll loads the eleventh.
        try (GameHarness game = GameHarness.start(seed).init().login("player1", "123456")) {
            // a count of 11 is two pages
            assertEquals(11, scrollToEnd(list(openGifts())));
        }
    }
}
