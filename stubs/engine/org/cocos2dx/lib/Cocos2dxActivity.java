/*
 * Stand-in for the Cocos2d-x engine's activity, so the game's Java side runs without the engine:
 * an Activity with an empty frame where the GL view would be, whose runOnGLThread runs the work
 * on the main looper in place of the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private final Handler glThread = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
