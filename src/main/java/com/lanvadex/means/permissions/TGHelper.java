/*
 * Looks up the permission screens' resources by name.
 */
package com.lanvadex.means.permissions;

import android.content.Context;

public class TGHelper {
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getResId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getResStyle(Context context, String name) {
        return get(context, name, "style");
    }
}
