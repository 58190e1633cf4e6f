import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameHarness;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerStartTest {

    @Test
    public void gameStartsAndInitReachesTheScript() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            SdkManager.messageFromJs("init", "");
            assertTrue(game.scripts().contains("NativeToJs(\"9100000\", \"\")"));
            // sdk_config.json sets isexit true
            assertEquals("1", SdkManager.getIsShowExitLayer());
        }
    }
}
