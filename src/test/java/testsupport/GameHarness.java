package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    /** Runs what is queued on the main looper (the UI and, in the stand-in, the GL thread). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
