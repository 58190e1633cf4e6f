/*
 * Window setup for the SDK's panel activities, run before super.onCreate: no title, full screen.
 */
package com.lorlalia.sdk.inner.ui.Activity;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ActivityInitializer {
    public static void init(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
