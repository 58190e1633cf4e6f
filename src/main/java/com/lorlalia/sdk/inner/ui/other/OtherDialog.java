/*
 * Shows a contact dialog with a back button, a website button and a tappable contact number, all
 * routed to one onClick that matches the tapped view against fields filled in onCreate. The window
 * is set untitled and transparent in the constructor; views are looked up later, so onClick only
 * acts after onCreate.
 */
package com.lorlalia.sdk.inner.ui.other;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.uiUtils;
import com.lorlalia.sdk.inner.utils.PackageUtils;

public class OtherDialog extends Dialog implements android.view.View.OnClickListener{

	private Context context;
	private ImageView backButton;
	private ImageView webButton;
	private TextView qqNumberView;
	private ImageView logoView;
	
	public OtherDialog(Context context) {
		super(context);
		this.context = context;
		// requestFeature must run before any content is set, which holds because setContentView
		// happens only in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View view) {
		// Views are matched by identity against the fields, so a click from any other view does
		// nothing.
		if (view == backButton) {  //返回登录界面
			ControlUI.getInstance().showLogin(context, ControlUI.LOGIN_TYPE.FORGET);
		} else if(view == qqNumberView){
			// The shown number is trimmed before going into the chat URI, e.g. text " 12345 "
			// gives uin=12345.
			String qq = qqNumberView.getText().toString().trim();
			// The chat URI is only launched when that package is installed; otherwise a short
			// toast is shown.
			if(PackageUtils.isAppInstalled(context, "com.tencent.mobileqq")){
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+qq+"&version=1")));
			}else{
				Toast.makeText(context, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
			}
		}else if(view == webButton){
			Uri uri = Uri.parse("http://www.gamesite.example");  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			context.startActivity(intent);  
		}
	}

	
	//注册控件，绑定监听事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and ids are resolved by name at runtime, so those resources must exist under
		// these names.
		setContentView(uiUtils.getResId("com_6kwsdk_ui_other", "layout"));
		backButton = (ImageView) findViewById(uiUtils.getResId("com_hg6kw_iv_other_back", "id"));
		webButton = (ImageView) findViewById(uiUtils.getResId("com_hg6kw_iv_other_web", "id"));
		qqNumberView = (TextView) findViewById(uiUtils.getResId("com_hg6kw_tv_other_qq", "id"));
		logoView = (ImageView) findViewById(uiUtils.getResId("iv_logo", "id"));
		// logoState must be non-null here, since equals is called on it; only "close" hides the
		// logo.
		if(PlatformManager.getInstance().getConfig().logoState.equals("close")){
			logoView.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(this);
		webButton.setOnClickListener(this);
		qqNumberView.setOnClickListener(this);
	}
}
