/*
 * Shows the user's share link with a copy-to-clipboard button. When the login result carries a
 * code, it also shows a QR image of that code. bindContent fills in the link and starts a
 * background thread that builds the bitmap, which qrHandler then sets on the ImageView. Without a
 * code, the QR image and its scan hint are hidden.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.utils.ResUtils;

/**
 * 分享游戏
 */

public class ShareGameDialog extends DialogBase implements View.OnClickListener
{
    private ImageView qrImage ;
    private Context context;
    private ImageView closeButton;
    private TextView linkText;
    private LoginResult loginResult;
    private Button copyButton;
    private TextView scanHint;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the dialog. The bitmap is applied there rather than on the worker thread.
     * Only what value 200 is acted on.
     */
    private  Handler qrHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 200:
                    qrImage.setImageBitmap((Bitmap)msg.obj);
                    break;
            }
        }
    };
    public ShareGameDialog(Context context)
    {
        super(context);

        this.context =  context;
    }
    @Override
    public View createView() 
    {
        View windowView = View.inflate(context, ResUtils.getLayoutId(context, "dialog_share_game"), null);
        closeButton = (ImageView) windowView.findViewById(ResUtils.getId(context, "iv_close"));
        qrImage = (ImageView) windowView.findViewById(ResUtils.getId(context, "iv_share_code"));
        copyButton= (Button) windowView.findViewById(ResUtils.getId(context,"btn_wechat_bind_num"));
        linkText = (TextView) windowView.findViewById(ResUtils.getId(context, "tv_game_url"));
        scanHint = (TextView) windowView.findViewById(ResUtils.getId(context, "tv_scan"));
        copyButton.setOnClickListener(this);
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
        loginResult = PlatformManager.getInstance().getBaseInfo().loginResult;
        String shareLink = loginResult.getShareLink();
        // Appending an empty string turns a null link into the text "null" instead of throwing.
        linkText.setText(shareLink + "");

        final String code = loginResult.getCode();
        // Both null and empty codes skip QR generation.
        if (code != null && !code.equals("")) {
            new Thread(new Runnable(){
                @Override
                public void run() {
                    Bitmap bitmap=ResUtils.createQrCode(code);
                    //将生成的二维码图片进行异步显示
                    Message message=new Message();
                    // Must match the 200 case in qrHandler, or the bitmap is silently dropped.
                    message.what = 200;
                    message.obj=bitmap;
                    qrHandler.sendMessage(message);
                }
            }).start();
        } else {
            qrImage.setVisibility(View.GONE);
            scanHint.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        if(v==closeButton){
            dismiss();
        } else if(v == copyButton){
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the text currently shown in linkText, so the clipboard gets exactly what the
            // user sees.
            clipboard.setPrimaryClip(ClipData.newPlainText("simple text", linkText.getText()));
            ResUtils.showToast(context,"复制成功");
        }
    }
}
