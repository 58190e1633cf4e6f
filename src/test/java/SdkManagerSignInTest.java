import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorlalia.sdk.inner.ui.Float.FloatBallMgr;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerSignInTest {

    @Test
    public void loginSendsUidAndTokenAndShowsTheFloat() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            SdkManager.messageFromJs("init", "");
            SdkManager.messageFromJs("login", "");
            GameHarness.idle();
            GameHarness.submit("player1", "123456");
            List<String> scripts = game.scripts();
            String token = game.state.getJSONArray("accounts").getJSONObject(0).getString("token");
            assertTrue(scripts.toString(), scripts.contains("NativeToJs(\"9100001\", \"10001," + token + "\")"));
            assertTrue(FloatBallMgr.isShowing());
        }
    }
}
