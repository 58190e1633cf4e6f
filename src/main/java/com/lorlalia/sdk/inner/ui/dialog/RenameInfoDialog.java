/*
 * Shows a static information layout with no data to load; its confirm and close buttons only
 * dismiss it.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorlalia.sdk.inner.utils.ResUtils;

public class RenameInfoDialog extends DialogBase implements View.OnClickListener
{
    private Activity activity;
    private ImageView closeButton;
    private Button confirmButton;

    public RenameInfoDialog(Activity activity) 
    {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View createView() 
    {
        View windowView = View.inflate(activity, ResUtils.getLayoutId(activity, "dialog_rename_info"), null);
        closeButton = (ImageView) windowView.findViewById(ResUtils.getId(activity, "iv_close"));
        confirmButton = (Button) windowView.findViewById(ResUtils.getId(activity, "btn_ok"));
        confirmButton.setOnClickListener(this);
        return windowView;
    }

    @Override
    public View getCloseView() 
    {
        return closeButton;
    }

    @Override
    public Object bindContent() 
    {
        // There is nothing to fetch or bind, so it reports success straight away.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both branches simply dismiss. The confirm button gets this listener in createView.
        if (v == confirmButton){
            dismiss();
        }
        else if(v == closeButton){
           dismiss();
        }
    }
}
