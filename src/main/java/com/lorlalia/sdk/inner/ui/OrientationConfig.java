/*
 * The game's orientation (0 landscape, 1 portrait), set at init, and the bitmaps
 * uiUtils.initLayout loaded by name.
 */
package com.lorlalia.sdk.inner.ui;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class OrientationConfig {
    public static int orientation = 0;
    private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }
}
