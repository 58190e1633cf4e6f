/*
 * Shows the real name and ID number of the logged-in account and lets the user confirm them,
 * change them on a web page, or open a RenameInfoDialog. bindContent runs from DialogBase.show
 * after createView. It reads the session login result and installs a fresh static RedeemHandler,
 * through which other code can make the open dialog redraw both lines with message 4. Confirming
 * stores a per-username flag and closes the dialog.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.utils.ResUtils;
import com.lorlalia.sdk.inner.utils.SharedPrefHelper;

public class RedeemConfirmDialog extends DialogBase implements View.OnClickListener{
    private Activity activity;
    private LoginResult loginResult;

    private ImageView closeIcon;
    private TextView nameText;
    private TextView idText;
    private TextView forgetText;
    private Button confirmButton;
    private Button modifyButton;

    private RenameInfoDialog forgetDialog;

    /**
     * Static so other classes can reach the most recently bound dialog. It is replaced on every
     * show and is not cleared on dismissal.
     */
    public static RedeemHandler handler;

    public RedeemConfirmDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, ResUtils.getLayoutId(activity, "dialog_redeem_confirm"), null);

        closeIcon = (ImageView) view.findViewById(ResUtils.getId(activity, "iv_close"));
        nameText = (TextView) view.findViewById(ResUtils.getId(activity, "tv_name"));
        idText = (TextView) view.findViewById(ResUtils.getId(activity, "tv_id"));
        confirmButton = (Button) view.findViewById(ResUtils.getId(activity, "btn_confirm"));
        modifyButton = (Button) view.findViewById(ResUtils.getId(activity, "btn_modify"));
        forgetText = (TextView) view.findViewById(ResUtils.getId(activity, "tv_forget"));

        confirmButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        forgetText.setOnClickListener(this);

        return view;
    }

    @Override
    public View getCloseView() {
        return closeIcon;
    }

    @Override
    public Object bindContent() {
        // new Handler() with no arguments uses the Looper of the thread that runs bindContent.
        handler = new RedeemHandler();
        loginResult = PlatformManager.getInstance().getBaseInfo().loginResult;
        nameText.setText("真实姓名：" + loginResult.getTrueName());
        idText.setText("身份证：" + loginResult.getIdCard());
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == closeIcon) {
            dismiss();
        } else if (view == confirmButton) {
            SharedPrefHelper redeemSP = new SharedPrefHelper(activity, "isRedeem");
            // The key joins the prefix with the username, so each account on the device has its
            // own flag; for example, user abc is stored under isRedeemabc with the value "true".
            redeemSP.save(("isRedeem" + PlatformManager.getInstance().getBaseInfo().loginResult.getUsername()),"true");
            dismiss();
        } else if (view == modifyButton) {
            // This branch does not dismiss the dialog, so it stays open while the verification
            // page is shown.
            ControlUI.getInstance().showWeb(activity, ControlUI.WEB_TYPE.ID_VERIFICATION);
        } else if (view == forgetText) {
            // The rename dialog is created once and reused. show returns early while it is
            // showing, so repeated taps do not stack copies.
            if (forgetDialog == null) {
                forgetDialog = new RenameInfoDialog(activity);
            }
            forgetDialog.show();
        }
    }

    class RedeemHandler extends Handler {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                // Re-reads from the loginResult object captured in bindContent, so the lines
                // change only if that same object has been updated.
                nameText.setText("真实姓名：" + loginResult.getTrueName());
                idText.setText("身份证：" + loginResult.getIdCard());
            }
        }
    }
}
