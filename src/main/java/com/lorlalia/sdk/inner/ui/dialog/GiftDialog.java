/*
 * Shows a gift's title and content, fetches its redemption code for the current account, and
 * offers a button that copies the code and closes the dialog. DialogBase.show builds the views
 * through createView. It then calls bindContent, which reads the session login result, asks
 * ActivityService for the code of the gift's id and installs the copy listener. Nothing is filled
 * in or clickable before show runs.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.data.GiftInfo;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.utils.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog extends DialogBase {
    private Context context;

    private GiftInfo giftInfo;
    private TextView titleText;
    private ImageView closeIcon;
    private TextView contentText;
    private TextView codeText;
    private Button copyButton;

    private LoginResult loginResult;

    public GiftDialog(Context context, GiftInfo giftInfo) {
        super(context);
        this.context = context;
        this.giftInfo = giftInfo;
    }

    @Override
    public View createView() {
        View view = View.inflate(context, ResUtils.getLayoutId(context, "dialog_gift"), null);

        closeIcon = (ImageView) view.findViewById(ResUtils.getId(context, "iv_close"));
        titleText = (TextView) view.findViewById(ResUtils.getId(context, "tv_gift_title"));
        contentText = (TextView) view.findViewById(ResUtils.getId(context, "tv_gift_content"));
        codeText = (TextView) view.findViewById(ResUtils.getId(context, "tv_gift_code"));
        copyButton = (Button) view.findViewById(ResUtils.getId(context, "btn_gift_copy"));

        return view;
    }

    @Override
    public View getCloseView() {
        return closeIcon;
    }

    @Override
    public Object bindContent() {
        loginResult = PlatformManager.getInstance().getBaseInfo().loginResult;
        titleText.setText(giftInfo.getGiftName());
        int giftId = giftInfo.getGiftId();

        //获取Code

        ActivityService activityService = new ActivityService();
        // The status is read from state.code, and only status 1 unpacks data and shows its cdk
        // field. Any other status keeps the layout's default code text. A JSON error is printed
        // and ignored, so the content below is still set.
        ApiResponse giftCodeResponse = activityService.getGiftCode(giftId, loginResult);

        try {
            int code = giftCodeResponse.state.getInt("code");
            if (code == 1) {
                JSONObject returnInfo = new JSONObject(giftCodeResponse.data.toString());
                String codeString = returnInfo.getString("cdk");
                codeText.setText(codeString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        contentText.setText(giftInfo.getGiftDetail());

        // Attached inside bindContent, so the button does nothing until show has run. It copies
        // whatever the code view holds, even the default text if no code arrived.
        copyButton.setOnClickListener(new View.OnClickListener() {//拷贝
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("simple text", codeText.getText());
                clipboard.setPrimaryClip(clipData);
                ResUtils.showToast(context, "复制成功");
                // Closes the dialog right after the toast, so the copy is the last action this
                // dialog takes.
                dismiss();
            }
        });

        return true;
    }
}
