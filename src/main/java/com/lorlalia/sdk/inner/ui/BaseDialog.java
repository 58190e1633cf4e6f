/*
 * Base of the dialogs built in code: an untitled, transparent Dialog sized from the display,
 * half the width and most of the height in landscape (orientation 0), most of the width in
 * portrait.
 */
package com.lorlalia.sdk.inner.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

public class BaseDialog extends Dialog {
    public enum TYPE {NOTICE}

    protected Context dialogContext;
    protected int dialogWidth;
    protected int dialogHeight;

    public BaseDialog(TYPE type, Context context) {
        super(context);
        dialogContext = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (OrientationConfig.orientation == 0) {
            dialogWidth = metrics.widthPixels / 2;
            dialogHeight = metrics.heightPixels * 4 / 5;
        } else {
            dialogWidth = metrics.widthPixels * 9 / 10;
            dialogHeight = metrics.heightPixels * 3 / 5;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(dialogWidth, dialogHeight);
    }
}
