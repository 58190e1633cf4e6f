/*
 * Resource and screen helpers for views the SDK builds in code. Resources are looked up by name in
 * the game activity that PlatformManager holds; initLayout loads the bitmaps a screen needs into
 * OrientationConfig.getBitmaps().
 */
package com.lorlalia.sdk.inner.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.lorlalia.sdk.inner.platform.PlatformManager;

public class uiUtils {
    public enum LAYOUT {NOTICE}

    private static final String[] NOTICE_BITMAPS = {"qiqu_notice", "qiqu_cb_checked", "qiqu_cb_unchecked"};

    public static int getResId(String name, String type) {
        Context context = PlatformManager.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Decodes the mipmap of that name.
     */
    public static Bitmap getBitmap(String name) {
        return BitmapFactory.decodeResource(PlatformManager.getInstance().getContext().getResources(),
                getResId(name, "mipmap"));
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static void initLayout(LAYOUT layout, Context context) {
        if (layout == LAYOUT.NOTICE) {
            for (String name : NOTICE_BITMAPS) {
                OrientationConfig.getBitmaps().put(name, BitmapFactory.decodeResource(context.getResources(),
                        context.getResources().getIdentifier(name, "mipmap", context.getPackageName())));
            }
        }
    }
}
