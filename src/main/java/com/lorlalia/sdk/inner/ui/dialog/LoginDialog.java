/*
 * The login dialog in its three modes. LOGIN: account and password, sent to sdk.user.login, with a
 * link to FORGET. FORGET: a hint, a button that opens the contact dialog, and a link back to
 * LOGIN. BINDING: mobile and code, sent through ActivityService.bindMobile; on success the login
 * result takes the mobile and MyFragment shows it (message 2). A server msg shows as a toast.
 * Closing the dialog during an account switch makes the switch fail.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.platform.ControlUI.LOGIN_TYPE;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.ui.fragment.MyFragment;
import com.lorlalia.sdk.inner.utils.ResUtils;

/**
 * The type is fixed at construction, and it picks both the labels in bindContent and the action in
 * onClick. The view fields are null until createView fills them.
 */
public class LoginDialog extends DialogBase {
    private final Context context;
    private final LOGIN_TYPE type;
    private ImageView closeIcon;
    private TextView titleText;
    private TextView hintText;
    private EditText firstEdit;
    private EditText secondEdit;
    private Button submitButton;
    private TextView linkText;

    public LoginDialog(Context context, LOGIN_TYPE type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    /**
     * Finds a child of the inflated layout by id name, using the dialog's context for the lookup.
     */
    private View find(View view, String name) {
        return view.findViewById(ResUtils.getId(context, name));
    }

    @Override
    public View createView() {
        View view = View.inflate(context, ResUtils.getLayoutId(context, "dialog_login"), null);
        closeIcon = (ImageView) find(view, "iv_close");
        titleText = (TextView) find(view, "tv_title");
        hintText = (TextView) find(view, "tv_hint");
        firstEdit = (EditText) find(view, "et_first");
        secondEdit = (EditText) find(view, "et_second");
        submitButton = (Button) find(view, "btn_submit");
        linkText = (TextView) find(view, "tv_link");
        // Only the submit button and the link get this dialog as their listener here. The close
        // icon is handed to DialogBase through getCloseView.
        submitButton.setOnClickListener(this);
        linkText.setOnClickListener(this);
        return view;
    }

    @Override
    public View getCloseView() {
        return closeIcon;
    }

    /**
     * Uses the views that createView found, so it must run after createView. LOGIN masks the
     * second field as a password. FORGET hides both fields and shows the hint. BINDING, the
     * remaining type, sets the first field to phone input and hides the link.
     */
    @Override
    public Object bindContent() {
        if (type == LOGIN_TYPE.LOGIN) {
            titleText.setText("账号登录");
            firstEdit.setHint("请输入账号");
            secondEdit.setHint("请输入密码");
            secondEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            submitButton.setText("登录");
            linkText.setText("忘记密码？");
        } else if (type == LOGIN_TYPE.FORGET) {
            titleText.setText("忘记密码");
            hintText.setText("请联系客服找回密码");
            hintText.setVisibility(View.VISIBLE);
            firstEdit.setVisibility(View.GONE);
            secondEdit.setVisibility(View.GONE);
            submitButton.setText("联系客服");
            linkText.setText("返回登录");
        } else {
            titleText.setText("绑定手机");
            firstEdit.setHint("请输入手机号");
            firstEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            secondEdit.setHint("请输入验证码");
            submitButton.setText("绑定");
            linkText.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * With no state, a fixed network-error text is used. Otherwise the server's msg is used, which
     * optString reads as an empty string when the field is absent.
     */
    private static String message(ApiResponse response) {
        return response.state == null ? "网络异常，请稍后重试" : response.state.optString("msg");
    }

    /**
     * Needs a state object and a code of 1. A null state, any other code, or a missing code (read
     * as 0) counts as failure.
     */
    private static boolean succeeded(ApiResponse response) {
        return response.state != null && response.state.optInt("code") == 1;
    }

    private void login() {
        // The account is trimmed, but the password is sent exactly as typed.
        String account = firstEdit.getText().toString().trim();
        ApiResponse response = new ActivityService().login(account, secondEdit.getText().toString());
        // The dialog closes before the result is handled, on success and on failure alike. On
        // failure the toast is shown and loginFailed is reported.
        dismiss();
        if (succeeded(response)) {
            // The trimmed account and the response data are passed to PlatformManager.
            PlatformManager.getInstance().loginSucceeded(account, response.data);
        } else {
            ResUtils.showToast(context, message(response));
            PlatformManager.getInstance().loginFailed();
        }
    }

    private void bindMobile() {
        String mobile = firstEdit.getText().toString().trim();
        // Both the mobile and the code are trimmed before they are sent.
        ApiResponse response = new ActivityService().bindMobile(mobile, secondEdit.getText().toString().trim());
        if (succeeded(response)) {
            // The stored login result is changed in place, so later readers of loginResult see the
            // new mobile and a bind flag of 1.
            LoginResult loginResult = PlatformManager.getInstance().getBaseInfo().loginResult;
            loginResult.setMobile(mobile);
            loginResult.setIsBindMobile(1);
            // The handler is a static field filled elsewhere. When it is null, the message is
            // skipped and only the stored result changes.
            if (MyFragment.uiHandler != null) {
                MyFragment.uiHandler.sendEmptyMessage(2);
            }
            ResUtils.showToast(context, "绑定成功");
            // Unlike login, this dialog stays open when binding fails, so the input can be
            // corrected.
            dismiss();
        } else {
            ResUtils.showToast(context, message(response));
        }
    }

    @Override
    public void onClick(View view) {
        // Dismisses first and then tells PlatformManager through loginClosed.
        if (view == closeIcon) {
            dismiss();
            PlatformManager.getInstance().loginClosed();
        } else if (view == linkText) {
            // Switches between LOGIN and FORGET by opening the other type through ControlUI,
            // without dismissing this dialog. BINDING hides the link, so it cannot be tapped in
            // that type.
            ControlUI.getInstance().showLogin(context, type == LOGIN_TYPE.LOGIN ? LOGIN_TYPE.FORGET : LOGIN_TYPE.LOGIN);
        } else if (view == submitButton) {
            if (type == LOGIN_TYPE.LOGIN) {
                login();
            } else if (type == LOGIN_TYPE.FORGET) {
                // In FORGET the submit button opens the contact dialog and leaves this one open.
                ControlUI.getInstance().showOther(context);
            } else {
                bindMobile();
            }
        }
    }
}
