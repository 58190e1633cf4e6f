/*
 * Shows a failure message next to a close icon. The message is given to the constructor and
 * written in bindContent after show has built the views.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.utils.ResUtils;

public class FailDialog extends DialogBase {
    private Context context;

    private String message;
    private ImageView closeIcon;
    private TextView failText;

    public FailDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    @Override
    public View createView() {
        View view = View.inflate(context, ResUtils.getLayoutId(context, "dialog_fail"), null);

        closeIcon = (ImageView) view.findViewById(ResUtils.getId(context, "iv_close"));
        failText = (TextView) view.findViewById(ResUtils.getId(context, "tv_fail"));

        return view;
    }

    @Override
    public View getCloseView() {
        return closeIcon;
    }

    @Override
    public Object bindContent() {
        if (message != null) {
            // A null message leaves whatever text the dialog_fail layout defines.
            failText.setText(message);
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }
}
