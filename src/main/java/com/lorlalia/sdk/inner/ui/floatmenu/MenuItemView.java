/*
 * The icon of one menu strip entry: the qiqu_menu_<type> mipmap, 36dp square.
 */
package com.lorlalia.sdk.inner.ui.floatmenu;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Keeps the MenuItem it shows, so a tap handler can get the entry back through getMenuItem.
 */
public class MenuItemView extends ImageView {
    private final MenuItem menuItem;

    public MenuItemView(Context context, MenuItem menuItem) {
        super(context);
        this.menuItem = menuItem;
        // The name comes from the enum name lowercased with Locale.US, so TYPE.LOGOUT looks up
        // qiqu_menu_logout whatever the device locale.
        String name = "qiqu_menu_" + menuItem.getType().name().toLowerCase(Locale.US);
        setImageResource(context.getResources().getIdentifier(name, "mipmap", context.getPackageName()));
        setScaleType(ScaleType.FIT_CENTER);
        // 36dp rounded to pixels, for example 108 px at density 3.
        int size = DpUtils.dip2px(36, context);
        setLayoutParams(new LinearLayout.LayoutParams(size, size));
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }
}
