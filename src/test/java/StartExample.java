import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameHarness;

/**
 * The start, as the README shows it: the SDK server stand-in, the game activity, and the script's
 * calls through SdkManager.messageFromJs; every NativeToJs that reaches the script is printed.
 * Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void play() throws Exception {
        try (GameHarness game = GameHarness.start()) {
            SdkManager.messageFromJs("init", "");
            SdkManager.messageFromJs("login", "");
            GameHarness.idle();
            // the player types an account of the server stand-in into the login dialog
            GameHarness.submit("player1", "123456");
            SdkManager.messageFromJs("report", new JSONObject().put("typeId", 5).put("server", "1")
                    .put("serverName", "一区").put("roleId", "r1").put("roleName", "剑客").put("roleLevel", "35")
                    .put("createRoleTime", "1700000000").put("changeTime", "1700000000").put("vip", "0").toString());
            JSONObject order = new JSONObject();
            for (String key : new String[]{"gameOrder", "server", "money", "goodsId", "goodsName", "goodsDes",
                    "goodsNum", "roleLevel", "role", "roleId", "serverName", "exInfo", "vipLevel"}) {
                order.put(key, "1");
            }
            SdkManager.messageFromJs("pay", order.toString());
            SdkManager.messageFromJs("logout", "");
            System.out.println("What reached the script:");
            for (String script : game.scripts()) {
                System.out.println("  " + script);
            }
        }
    }
}
