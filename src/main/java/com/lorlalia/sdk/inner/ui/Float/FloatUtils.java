/*
 * Holds the static activity that FloatBall.getInstance builds from, and converts dp to px by
 * rounding density × dp; for example, 40dp at density 2.75 gives 110.
 */
package com.lorlalia.sdk.inner.ui.Float;

import android.app.Activity;
import android.content.res.Resources;

public class FloatUtils {
    //当前悬浮球需要用到的Activity对象
    private static Activity currentActivity;
    //transform dp to px
    public static int dpToPx(int dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5F);
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }


}
