/*
 * Checks RealNameService.checkRealName against the harness server: a known username returns that
 * account's record, while a reply that is not JSON, or a wrong app key, returns no record.
 */
package com.lorlalia.sdk.inner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.PlatformManager;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class RealNameServiceTest {
    private final RealNameService service = new RealNameService();

    @Test
    public void checkRealNameAnswersTheAccountsRecord() throws Exception {
        try (GameHarness game = GameHarness.start().init()) {
            // No login is needed, because the username alone selects the record: player1 has
            // isTrueName 1 and player2 has 0.
            ApiResponse verified = service.checkRealName("player1");
            assertEquals(1, verified.state.getInt("code"));
            assertEquals("player1", verified.data.getString("username"));
            assertEquals(1, verified.data.getInt("isTrueName"));
            assertEquals(0, verified.data.getLong("onlineTime"));
            assertEquals(0, service.checkRealName("player2").data.getInt("isTrueName"));
        }
    }

    @Test
    public void aWrongKeyOrAReplyThatIsNotJsonGivesNoRecord() throws Exception {
        try (GameHarness game = GameHarness.start().init()) {
            System.setProperty("sdk.server", game.server.address() + "/web/plain");
            ApiResponse notJson = service.checkRealName("player1");
            assertNull(notJson.state);
            assertNull(notJson.data);

            // The real address is restored before the key check; otherwise the call would hit the
            // plain page again and never reach the signature check.
            System.setProperty("sdk.server", game.server.address());
            PlatformManager.getInstance().getBaseInfo().gAppKey = "wrong_key";
            ApiResponse refused = service.checkRealName("player1");
            // Unlike the reply that is not JSON, a signature refusal still parses, so state holds
            // code 0 and the msg.
            assertEquals(0, refused.state.getInt("code"));
            assertEquals("签名错误", refused.state.getString("msg"));
        }
    }
}
