/*
 * One entry of the float ball's menu strip: what it opens and who handles its tap.
 */
package com.lorlalia.sdk.inner.ui.floatmenu;

import android.view.View;

public class MenuItem {
    public enum TYPE {USER, MALL, GAME, NEWS, GIFT, BBS, LOGOUT, SERVICE}

    private final TYPE type;
    private final View.OnClickListener onClickListener;

    public MenuItem(TYPE type, View.OnClickListener onClickListener) {
        this.type = type;
        this.onClickListener = onClickListener;
    }

    public TYPE getType() {
        return type;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
