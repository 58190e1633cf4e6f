/*
 * Drives each ActivityService call against the GameHarness server and checks the reply's code, msg
 * and data, plus the server's stored account in game.state wherever a call writes. Each test opens
 * its harness in try-with-resources, so close() runs even when an assertion fails. Most tests
 * first log player1 in and enter a game, because the calls read loginResult or extraData from the
 * BaseInfo that PlatformManager returns. The last two tests send a wrong key or get a reply that
 * is not JSON, and check that the stored account keeps its seeded values.
 */
package com.lorlalia.sdk.inner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.PlatformManager;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class ActivityServiceTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so this object carries nothing from
     * one test to the next.
     */
    private final ActivityService service = new ActivityService();

    /** player1 logged in, with a role in the game. */
    private static GameHarness player1InGame() {
        // The harness is returned open; each caller owns it and closes it through
        // try-with-resources.
        GameHarness game = GameHarness.start().init().login("player1", "123456");
        GameHarness.enterGame("1");
        return game;
    }

    private static BaseInfo info() {
        // Every test reads and writes the one BaseInfo held by the PlatformManager singleton, so a
        // field set here, such as gAppKey in the wrong-key test, is what the service reads on its
        // next call.
        return PlatformManager.getInstance().getBaseInfo();
    }

    private static JSONObject account(GameHarness game, int index) throws Exception {
        // Indexes follow the seeded accounts array: 0 is player1 and 1 is player2, as the login
        // and balance checks show.
        return game.state.getJSONArray("accounts").getJSONObject(index);
    }

    private static void assertCode(int code, String msg, ApiResponse response) throws Exception {
        // The reply's own text is the assertion message, so a wrong code prints the whole reply;
        // msg must match exactly.
        assertEquals(response.toString(), code, response.state.getInt("code"));
        assertEquals(msg, response.state.getString("msg"));
    }

    @Test
    public void loginAnswersTheAccountAndItsNewToken() throws Exception {
        // There is no login first, because login is the call under test and it must hand back the
        // token the server stored for player2.
        try (GameHarness game = GameHarness.start().init()) {
            ApiResponse response = service.login("player2", "654321");
            assertCode(1, "success", response);
            // player2 is the second seeded account, so its uid is 10002 and its stored record is
            // at index 1.
            assertEquals("10002", response.data.getString("uid"));
            assertEquals(account(game, 1).getString("token"), response.data.getString("token"));
            assertEquals(1, response.data.getInt("isBindMobile"));
        }
    }

    @Test
    public void giftListAnswersTheRequestedPage() throws Exception {
        try (GameHarness game = GameHarness.start().init()) {
            // Pages count from 0. With 12 gifts and ten to a page, page 1 holds only the 11th and
            // 12th gifts, which gives a list of two starting at gId 11.
            ApiResponse response = service.getGiftList(1);
            assertCode(1, "success", response);
            assertEquals(12, response.data.getInt("count"));
            JSONArray list = response.data.getJSONArray("list");
            assertEquals(2, list.length());
            assertEquals(11, list.getJSONObject(0).getInt("gId"));
            assertEquals("新手礼包12", list.getJSONObject(1).getString("giftName"));
        }
    }

    @Test
    public void giftCodeIsTheAccountsOwnCodeOfThatGift() throws Exception {
        try (GameHarness game = player1InGame()) {
            // The code depends on the account as well as the gift id 3, so loginResult tells the
            // server whose code to return.
            ApiResponse response = service.getGiftCode(3, info().loginResult);
            assertCode(1, "success", response);
            assertEquals("G3-AAAA", response.data.getString("cdk"));
        }
    }

    @Test
    public void userGainTellsWhichRewardsTheRoleReached() throws Exception {
        try (GameHarness game = player1InGame()) {
            ApiResponse response = service.getUserGain(info().extraData);
            assertCode(1, "success", response);
            assertEquals(1, response.data.getJSONObject("config").getInt("payBonusStatus"));
            assertEquals("SHARE2024", response.data.getJSONObject("config").getString("code"));
            // roleLevel 35: levels 10 and 30 claimable, 60 not reached; payTotal 6: 6 yes, 100 no
            JSONArray level = response.data.getJSONArray("level");
            // The getReward test shows the third state: after a claim this same entry reads 1.
            assertEquals(0, level.getJSONObject(1).getInt("gainState"));
            assertEquals(2, level.getJSONObject(2).getInt("gainState"));
            JSONArray pay = response.data.getJSONArray("pay");
            assertEquals(0, pay.getJSONObject(0).getInt("gainState"));
            assertEquals(2, pay.getJSONObject(1).getInt("gainState"));
            assertEquals(0, response.data.getInt("new"));
        }
    }

    @Test
    public void getRewardAddsTheAwardToTheBalanceAndMarksItClaimed() throws Exception {
        try (GameHarness game = player1InGame()) {
            // The claim raises player1's balance from 6 to 11. The entry it claims is the level
            // reward at index 1, which turns from 0 to 1.
            ApiResponse response = service.getReward(info().extraData, 3, 2);
            assertCode(1, "success", response);
            assertEquals(11, response.data.getInt("bonus"));
            assertEquals(11, account(game, 0).getInt("balance"));
            // A fresh getUserGain reads the claim back from the server, which shows it was stored
            // and not only answered.
            assertEquals(1, service.getUserGain(info().extraData).data
                    .getJSONArray("level").getJSONObject(1).getInt("gainState"));
        }
    }

    @Test
    public void exchangeTakesTheAmountFromTheBalance() throws Exception {
        try (GameHarness game = player1InGame()) {
            // Exchanging 5 out of a balance of 6 leaves 1 and adds one withdrawal, whose amount
            // the server keeps as the string "5".
            ApiResponse response = service.exchangeReward(info().extraData, 5);
            assertCode(1, "success", response);
            assertEquals(1, response.data.getInt("redBagOver"));
            JSONObject account = account(game, 0);
            assertEquals(1, account.getInt("balance"));
            assertEquals("5", account.getJSONArray("withdraws").getJSONObject(0).getString("withdrawMoney"));
        }
    }

    @Test
    public void exchangeAboveTheBalanceIsRefusedAndChangesNothing() throws Exception {
        try (GameHarness game = player1InGame()) {
            // 10 is more than the balance of 6, so the server refuses with code 0, and neither the
            // balance nor the withdrawals list changes.
            ApiResponse response = service.exchangeReward(info().extraData, 10);
            assertCode(0, "红包余额不足", response);
            // A refusal still gives an empty data object, not null; data is null only when the
            // reply is not JSON, as the last test shows.
            assertEquals(0, response.data.length());
            assertEquals(6, account(game, 0).getInt("balance"));
            assertEquals(0, account(game, 0).getJSONArray("withdraws").length());
        }
    }

    @Test
    public void requestWithServiceAsksTheNamedService() throws Exception {
        try (GameHarness game = player1InGame()) {
            // The service name picks the endpoint. sdk.activity.my answers a bonus equal to the
            // balance of 6, and the avatar path comes back joined to the server's own address.
            ApiResponse my = service.requestWithService(info().loginResult, "sdk.activity.my");
            assertCode(1, "success", my);
            assertEquals(6, my.data.getInt("bonus"));
            assertEquals("玩家一", my.data.getString("nickName"));
            assertEquals(game.server.address() + "/avatar.png", my.data.getString("avatar"));

            ApiResponse bindCode = service.requestWithService(info().loginResult, "sdk.activity.getBindCode");
            assertEquals("BC10001", bindCode.data.getString("code"));
        }
    }

    @Test
    public void bindMobileSetsTheAccountsMobile() throws Exception {
        try (GameHarness game = player1InGame()) {
            // The number is echoed in data and also written to account 0; the wrong-key test shows
            // the stored mobile starts out empty.
            ApiResponse response = service.bindMobile("13912345678", "1234");
            assertCode(1, "success", response);
            assertEquals("13912345678", response.data.getString("mobile"));
            assertEquals("13912345678", account(game, 0).getString("mobile"));
        }
    }

    @Test
    public void aWrongAppKeyIsRefusedAndChangesNothing() throws Exception {
        try (GameHarness game = player1InGame()) {
            // The key is changed after login, so only the three calls below carry a bad signature.
            // Each is refused with code 0, the stored mobile stays empty and the balance stays 6.
            info().gAppKey = "wrong_key";
            assertCode(0, "签名错误", service.getGiftList(0));
            assertCode(0, "签名错误", service.bindMobile("13912345678", "1234"));
            assertCode(0, "签名错误", service.exchangeReward(info().extraData, 1));
            assertEquals("", account(game, 0).getString("mobile"));
            assertEquals(6, account(game, 0).getInt("balance"));
        }
    }

    @Test
    public void aReplyThatIsNotJsonLeavesTheResponseEmpty() throws Exception {
        try (GameHarness game = player1InGame()) {
            // Pointing the sdk.server property at the plain-text path makes every call below get a
            // reply that is not JSON.
            System.setProperty("sdk.server", game.server.address() + "/web/plain");
            ApiResponse[] responses = {
                    service.login("player1", "123456"),
                    service.getGiftList(0),
                    service.getGiftCode(1, info().loginResult),
                    service.getUserGain(info().extraData),
                    service.getReward(info().extraData, 3, 1),
                    service.exchangeReward(info().extraData, 1),
                    service.requestWithService(info().loginResult, "sdk.activity.my"),
                    service.bindMobile("13912345678", "1234"),
            };
            // For every call, both state and data stay null rather than becoming empty objects,
            // which is how a caller can tell an unparsable reply from a refusal.
            for (ApiResponse response : responses) {
                assertNull(response.state);
                assertNull(response.data);
            }
            // Neither getReward nor exchangeReward changed the balance from its seeded 6.
            assertEquals(6, account(game, 0).getInt("balance"));
        }
    }
}
