/*
 * Base for the SDK's dialogs. Subclasses build their layout in createView, name their close
 * control in getCloseView and fill in data in bindContent, and show calls these in that order on
 * the one AlertDialog created in the constructor. The same object serves as both the dismiss
 * listener and the close view's click listener, so dismiss() leads to onDismiss. A subclass that
 * overrides onClick must handle the close view itself.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorlalia.sdk.inner.ui.OrientationConfig;
import com.lorlalia.sdk.inner.utils.ResUtils;

public abstract class DialogBase implements DialogInterface.OnDismissListener, View.OnClickListener {
    private final Context context;
    private AlertDialog dialog;

    public DialogBase(Context context) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(context).create();
    }

    public abstract View createView();

    public abstract View getCloseView();

    public abstract Object bindContent();

    public void show() {
        // Returns early while the dialog is visible, so a second call neither rebuilds the views
        // nor runs bindContent again.
        if (dialog.isShowing()) {
            return;
        }
        // The dialog is shown before its window content is replaced, so the AlertDialog's own
        // setup during show does not overwrite the custom view.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // A null view from createView ends in an exception here, after the dialog has already been
        // shown.
        if (createView() == null) {
            throw new ClassCastException("type of setLayout() must be int or View!");
        }
        dialogWindow.setContentView(createView());
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(ResUtils.getStyleId(context, "anim_panel_up_from_bottom"));
        // 设置背景透明
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // When orientation is 0 the width is half the screen, so 1920 px wide gives 960. Otherwise
        // the width fills the parent and the height is two thirds of the screen height, with the
        // division done first: 1000 px gives 1000 / 3 * 2 = 666. The 50 px padding goes top and
        // bottom in the first case and left and right in the second.
        if (OrientationConfig.orientation == 0) {
            dialogWindow.getDecorView().setPadding(0, 50, 0, 50);
            params.width = context.getResources().getDisplayMetrics().widthPixels / 2;
        } else {
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = context.getResources().getDisplayMetrics().heightPixels / 3 * 2;
        }
        // Assigning flags replaces every flag already on the window with FLAG_DIM_BEHIND alone. A
        // dimAmount of 0.5 darkens what lies behind by half.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        dialogWindow.setAttributes(params);
        dialog.setOnDismissListener(this);
        getCloseView().setOnClickListener(this);
        // Runs last, after createView has assigned the subclass's view fields, because bindContent
        // writes into those views.
        bindContent();
    }

    public final void dismiss() {
        // cancel() also dismisses the dialog and therefore calls onDismiss on this listener.
        dialog.cancel();
    }

    @Override
    public void onClick(View view) {
        if (view == getCloseView()) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
