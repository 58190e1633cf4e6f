/*
 * Looks up the permission screens' resources by name.
 */
package com.lanvadex.means.permissions;

import android.content.Context;

import com.lorlalia.sdk.inner.utils.ResUtils;

/**
 * Each lookup forwards the context and resource name unchanged to ResUtils and returns its id, so
 * a missing name gives whatever ResUtils returns.
 */
public class TGHelper {
    public static int getLayoutId(Context context, String name) {
        return ResUtils.getLayoutId(context, name);
    }

    /**
     * Looks up a view id, not a layout or a style.
     */
    public static int getResId(Context context, String name) {
        return ResUtils.getId(context, name);
    }

    public static int getResStyle(Context context, String name) {
        return ResUtils.getStyleId(context, name);
    }
}
