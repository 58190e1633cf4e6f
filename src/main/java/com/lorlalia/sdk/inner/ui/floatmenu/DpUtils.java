/*
 * dp to px for a context, and FrameLayout params, for the float views.
 */
package com.lorlalia.sdk.inner.ui.floatmenu;

import android.content.Context;
import android.widget.FrameLayout;

public class DpUtils {
    public static int dip2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static FrameLayout.LayoutParams createFrameLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
