/*
 * Fetches a binding code for the logged-in account and shows it with a button that copies the code
 * and opens WeChat. DialogBase.show calls createView to build the layout, including a tips text
 * with a tappable span. It then calls bindContent, which asks ActivityService for the code using
 * the login result captured in the constructor. Every copy goes through copyAndOpenWeChat, which
 * writes the clipboard first and only then launches the app or shows a toast. Closing the dialog
 * posts message 303 to MyFragment.uiHandler.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.ui.fragment.MyFragment;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatBindDialog extends DialogBase implements View.OnClickListener{
    private Activity activity;

    private LoginResult loginResult;

    private ImageView closeIcon;
    private TextView bindNumText;
    private Button copyButton;
    private TextView tipsText;

    public WechatBindDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The session's login result is read once, here, so this dialog keeps using the result
        // that was current when it was constructed.
        loginResult = PlatformManager.getInstance().getBaseInfo().loginResult;
    }

    /**
     * The clipboard is written before the install check, so the text can still be pasted when the
     * app is missing and only the toast appears.
     */
    private void copyAndOpenWeChat(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("simple text", content);
        clipboardManager.setPrimaryClip(clipData);
        if(isWeChatInstalled(activity)){
            Intent intent= new Intent(Intent.ACTION_MAIN);
            // The intent names the app's launcher activity by package and class name, and
            // FLAG_ACTIVITY_NEW_TASK starts it as its own task.
            ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks every installed package looking for the exact name com.tencent.mm; a null list or no
     * match returns false.
     */
    public static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View createView() {
        View view = View.inflate(activity, ResUtils.getLayoutId(activity, "dialog_wechat_bind"), null);

        closeIcon = (ImageView) view.findViewById(ResUtils.getId(activity, "iv_close"));
        bindNumText = (TextView) findViewByName(view, "tv_wechat_bind_num");
        copyButton = (Button) findViewByName(view, "btn_copy_bind_num");
        tipsText = (TextView) findViewByName(view, "tv_tips");

        SpannableString spannableString = new SpannableString(activity.getString(ResUtils.getStringId(activity,"wechat_bind_text")));
        // The span covers characters 29 through 35 of the wechat_bind_text string, with the end
        // index exclusive. That string must therefore be at least 36 characters long, or setSpan
        // throws IndexOutOfBoundsException.
        int start = 29;
        int end = 36;
        // Tapping the highlighted part copies a fixed text, not the bind number, and then opens
        // the app.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                //打开微信
                copyAndOpenWeChat("示例手游平台" );
            }
        };
        spannableString.setSpan(clickableSpan,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ResUtils.getColorId(activity, "float_red"))), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());

        // Only the copy button is registered here; the close icon gets this same listener from
        // DialogBase.show through getCloseView.
        copyButton.setOnClickListener(this);
        return view;
    }

    protected View findViewByName(View view, String name) {
        return view.findViewById(ResUtils.getId(activity, name));
    }

    @Override
    public View getCloseView() {
        return closeIcon;
    }

    @Override
    public Object bindContent() {
        ActivityService activityService = new ActivityService();
        // The response is read as soon as the call returns. Its state holds the status and its
        // data holds the payload.
        ApiResponse apiResponse = activityService.requestWithService(loginResult,"sdk.activity.getBindCode");
        Logger.debug("resultData bind:" + apiResponse);
        try {
            // Both objects use a key named code: in state it is the status, in data it is the
            // bind number. Only status 1 fills the number view. Any other status leaves the
            // layout's default text, and a missing key or malformed data is caught and only
            // printed.
            int code = apiResponse.state.getInt("code");
            if (code == 1) {
                JSONObject returnInfo = new JSONObject(apiResponse.data.toString());
                String bindNum = returnInfo.getString("code");
                bindNumText.setText(bindNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == copyButton) {
            // Copies whatever the number view currently shows, which is the layout's default text
            // if bindContent did not get status 1.
            copyAndOpenWeChat(bindNumText.getText().toString());
        } else if (view == closeIcon) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Replaces the base onDismiss and only sends what 303 to the fragment's handler.
        MyFragment.uiHandler.sendEmptyMessage(303);
    }
}
