package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lorlalia.sdk.inner.platform.ControlUI;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServerStandIn;

/**
 * Starts the server stand-in, points the SDK at it, launches the game activity and records what
 * reaches the script stand-in. Statics of the SDK live on between tests in one sandbox, so they
 * are reset first.
 */
public class GameHarness implements AutoCloseable {
    public final SdkServerStandIn server;
    public final JSONObject state;
    public final ActivityController<AppActivity> controller;
    public final AppActivity activity;
    private final PrintStream originalOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private static final String[][] STATICS = {
            {"com.lorlalia.sdk.inner.platform.PlatformManager", "instance"},
            {"com.lorlalia.sdk.inner.platform.ControlUI", "instance"},
            {"com.lorlalia.sdk.inner.utils.db.SettingStore", "instance"},
            {"com.lorlalia.sdk.inner.ui.Float.FloatBallMgr", "sInstance"},
            {"com.lorlalia.sdk.inner.ui.Float.FloatWindow", "instance"},
            {"com.lorlalia.sdk.inner.ui.Float.FloatBall", "instance"},
            {"com.lorlalia.sdk.inner.model.BonusManager", "instance"},
            {"com.lorlalia.sdk.inner.ui.fragment.MyFragment", "uiHandler"},
    };

    private GameHarness(JSONObject seed) {
        for (String[] field : STATICS) {
            try {
                Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        state = seed;
        server = SdkServerStandIn.start(seed);
        System.setProperty("sdk.server", server.address());
        System.setOut(new PrintStream(new TeeStream(out, originalOut), true));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    public static GameHarness start() {
        return new GameHarness(SdkServerStandIn.seed());
    }

    public static GameHarness start(JSONObject seed) {
        return new GameHarness(seed);
    }

    /**
     * Runs what is queued on the main looper (the UI and, in the stand-in, the GL thread), then
     * waits for the SDK's worker threads (plain new Thread()s) and runs what they post.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getName().startsWith("Thread-")) {
                try {
                    worker.join(10000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                idle();
                return;
            }
        }
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            idle(); // a worker posted and ended after the first run
        }
    }

    /** The scripts evaluated so far, e.g. NativeToJs("9100000", ""). */
    public List<String> scripts() {
        idle();
        List<String> scripts = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("[script] ")) {
                scripts.add(line.substring("[script] ".length()));
            }
        }
        return scripts;
    }

    /** Every SDK callback of init(), as "Name:code:uid,token". */
    public final List<String> callbacks = new ArrayList<>();

    private final TgPlatFormListener listener = new TgPlatFormListener() {
        private void record(String name, int code, Bundle bundle) {
            callbacks.add(name + ":" + code + ":" + bundle.getString("uid") + "," + bundle.getString("token"));
        }

        @Override public void InitCallback(int code, Bundle bundle) { record("Init", code, bundle); }
        @Override public void LoginCallback(int code, Bundle bundle) { record("Login", code, bundle); }
        @Override public void ChangeAccountCallback(int code, Bundle bundle) { record("ChangeAccount", code, bundle); }
        @Override public void LoginOutCallback(int code, Bundle bundle) { record("LoginOut", code, bundle); }
        @Override public void payCallback(int code, Bundle bundle) { record("Pay", code, bundle); }
        @Override public void ExitCallback(int code, Bundle bundle) { record("Exit", code, bundle); }
    };

    /** Inits the SDK with a listener that records into callbacks (for tests outside SdkManager). */
    public GameHarness init() {
        ZSwanCore.getInstance().init(activity, "", listener);
        idle();
        return this;
    }

    /** Opens the login dialog and logs in as the user. */
    public GameHarness login(String user, String password) {
        ControlUI.getInstance().showLogin(activity, ControlUI.LOGIN_TYPE.LOGIN);
        submit(user, password);
        return this;
    }

    /** Reports a role (hero, level 35, server "S" + serverId) as the game does on entering: enterGameView. */
    public static void enterGame(String serverId) {
        String[] fields = {"serverId", serverId, "serverName", "S" + serverId, "roleid", "r1", "rolename", "hero",
                "roleLevel", "35", "roleCTime", "1700000000", "roleLevelMTime", "1700000001", "vip", "2"};
        HashMap<String, String> role = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            role.put(fields[i], fields[i + 1]);
        }
        ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", role);
    }

    /** Fills the two fields of the dialog shown last and presses its button. */
    public static void submit(String first, String second) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_first)).setText(first);
        ((EditText) dialog.findViewById(R.id.et_second)).setText(second);
        dialog.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    public String output() {
        return out.toString();
    }

    @Override
    public void close() {
        System.setOut(originalOut);
        System.clearProperty("sdk.server");
        server.stop();
    }

    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a;
        private final java.io.OutputStream b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
