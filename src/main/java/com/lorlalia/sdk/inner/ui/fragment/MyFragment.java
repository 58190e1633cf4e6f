/*
 * Shows the logged-in account's profile (account name, phone, bonus balance, bound avatar and
 * nickname) and buttons for logout, password, redeem, phone binding, red-bag details, account
 * binding and customer service. onViewCreated finds every view, registers this fragment as the
 * single click listener, creates the public static uiHandler, then calls refreshProfile.
 * refreshProfile runs again each time the fragment is un-hidden and when uiHandler receives
 * message 303. Profile data comes from the shared BaseInfo login result and the "sdk.activity.my"
 * request. The avatar bitmap is downloaded on a worker thread and handed back through the private
 * handler as message 200.
 */
package com.lorlalia.sdk.inner.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalia.sdk.inner.model.BonusManager;
import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.ui.dialog.RedBagDetailDialog;
import com.lorlalia.sdk.inner.ui.dialog.RedeemDialog;
import com.lorlalia.sdk.inner.ui.dialog.WechatBindDialog;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Button switchAccountButton;
    private Button changePasswordButton;
    private Button redeemButton;
    private Button bindWechatButton;
    private Button serviceButton;
    private ImageView avatarView;
    private TextView accountText;
    private TextView phoneText;
    private TextView redBagDetailText;
    private TextView moneyText;
    private TextView wechatNameText;
    private LinearLayout profileLayout;
    /**
     * Static, so other classes can post updates to this page's views. It stays null until
     * onViewCreated first runs and is replaced on every later view creation.
     */
    public static UiHandler uiHandler;
    private AlertDialog logoutDialog = null;
    /**
     * Read once when the fragment is constructed. Later login state is seen only through changes
     * made to this same object's loginResult.
     */
    private BaseInfo baseInfo = PlatformManager.getInstance().getBaseInfo();
    /**
     * Each dialog field below is created on first use and reused afterwards. The bind dialog is
     * shared by the bind button and the delayed redeem path.
     */
    private RedeemDialog redeemDialog;
    private RedBagDetailDialog redBagDialog;
    private WechatBindDialog wechatBindDialog;
    /***
     * 判断设备是否有q
     */
    public static boolean hasQq(Context context) {
        // Returns true on the first exact package-name match, and false when the package list is
        // null or has no match.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mobileqq")) return true;
            }
        }
        return false;
    }
    private void refreshProfile() {
        Logger.debug("是否绑定手机号"+baseInfo.loginResult.getMobile() );
        // Only the bound case changes the phone view: grey text, the mobile number, and not
        // clickable, so a tap no longer opens binding. An unbound account keeps the clickable
        // layout default.
        if (baseInfo.loginResult.getIsBindMobile() == 1) {
            phoneText.setTextColor(getActivity().getResources().getColor(ResUtils.getColorId(getActivity(), "float_grey_9")));
            phoneText.setText(baseInfo.loginResult.getMobile());
            phoneText.setClickable(false);
        }
        accountText.setText(baseInfo.loginResult.getUsername());
        // The request runs on a worker thread so the page does not wait for the server. Its reply
        // is read on handler's thread, taking bonus, avatar and nickname from its data, unless the
        // fragment has left its activity by then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResponse ret = new ActivityService().requestWithService(baseInfo.loginResult, "sdk.activity.my");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        Logger.debug("my resultData:" + ret);
                        try {
                            int code = ret.state.getInt("code");
                            // Only code 1 updates anything; any other code leaves bonus, avatar,
                            // nickname and the bind flag as they were.
                            if (code == 1) {
                                JSONObject bonusObj = new JSONObject(ret.data.toString());
                                float bonus = (float) bonusObj.getDouble("bonus");
                                final String avatar = bonusObj.getString("avatar");
                                String nickName = bonusObj.getString("nickName");
                                Logger.debug("avatar:" + avatar);
                                Logger.debug("nickName:" + nickName);

                                // A non-empty avatar is taken as the sign of a bound account. The
                                // bind flag set here is what handleRedeem checks, and an empty
                                // avatar never clears it.
                                if (!avatar.equals("")) {
                                    baseInfo.loginResult.setBindWechat(true);
                                    // The bitmap is fetched off the calling thread and delivered as
                                    // message 200, so avatarView is only touched from handler's
                                    // thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bitmap = ResUtils.getBitmap(avatar);
                                            Message msg = new Message();
                                            msg.what = 200;
                                            msg.obj = bitmap;
                                            handler.sendMessage(msg);
                                        }
                                    }).start();
                                    wechatNameText.setText(nickName);
                                    markWechatBound();
                                }
                                // Stored in BonusManager as well as shown, so message 3 on
                                // uiHandler can redraw it without a request. A bonus of 12.5
                                // shows as "12.5元".
                                BonusManager.getInstance().setRedBagBalance(bonus);
                                moneyText.setText(bonus + "元");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();

    }

    private void handleRedeem() {
        // Redeem needs real-name verification first and a bound account second. An unverified user
        // only gets the ID verification page.
        if (!baseInfo.loginResult.isTrueName()) {
            ControlUI.getInstance().showWeb(getActivity(), ControlUI.WEB_TYPE.ID_VERIFICATION);
        } else {
            if (!baseInfo.loginResult.isBindWechat()) {
                showUnboundToast();
                // The bind dialog opens one second after the toast, so the toast is seen before
                // the dialog covers the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wechatBindDialog == null) {
                            wechatBindDialog = new WechatBindDialog(getActivity());
                        }
                        wechatBindDialog.show();
                    }
                }, 1000);
            } else {
                if (redeemDialog == null) {
                    redeemDialog = new RedeemDialog(getActivity());
                }
                redeemDialog.show();
            }
        }

    }

    /**
     * A custom toast layout lets the message sit at the screen centre with fixed text.
     */
    private void showUnboundToast() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(ResUtils.getLayoutId(getActivity(), "toast_layout"), null);
        TextView tv = (TextView) layout.findViewById(ResUtils.getId(getActivity(), "toast_text"));
        tv.setText("请先绑定微信");
        Toast toast = new Toast(getActivity());
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private void markWechatBound() {
        // Disabled, greyed and relabelled so a bound account cannot start binding again; nothing
        // in this class re-enables the button.
        bindWechatButton.setClickable(false);
        bindWechatButton.setTextColor(getActivity().getResources().getColor(ResUtils.getColorId(getActivity(), "float_grey_d")));
        bindWechatButton.setText("已经绑定");
        bindWechatButton.setBackgroundResource(ResUtils.getDrawableId(getActivity(), "com_hg6kw_float_button_bg6"));
    }

    protected View findViewByName(View rootView, String name) {
        return rootView.findViewById(ResUtils.getId(this.getActivity(), name));
    }

    public void confirmLogout() {
        // prepareLogout runs as soon as the dialog is built, before the user chooses. Real logout
        // and finishing the host activity happen only in the neutral-button listener.
        PlatformManager.getInstance().prepareLogout();
        logoutDialog = new AlertDialog.Builder(this.getActivity()).create();
        logoutDialog.setTitle("提示");
        logoutDialog.setMessage("你确定要注销本账号吗？");
        // Confirm is attached to BUTTON_NEUTRAL and cancel to BUTTON_POSITIVE. Which listener runs
        // depends on these constants, not on the label text.
        logoutDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlatformManager.getInstance().logout();
                MyFragment.this.getActivity().finish();
            }
        });
        logoutDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutDialog.dismiss();
            }
        });
        logoutDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == switchAccountButton) {
            confirmLogout();
        } else if (v == changePasswordButton) {
            ControlUI.getInstance().showWeb(getActivity(), ControlUI.WEB_TYPE.PWD);
        } else if (v == redeemButton) {
            handleRedeem();
        } else if (v == phoneText) {
            ControlUI.getInstance().showLogin(getActivity(), ControlUI.LOGIN_TYPE.BINDING);
        } else if (v == redBagDetailText) {
            if (redBagDialog == null) {
                redBagDialog = new RedBagDetailDialog(getActivity());
            }
            redBagDialog.show();
        } else if (v == bindWechatButton) {
            if (wechatBindDialog == null) {
                wechatBindDialog = new WechatBindDialog(getActivity());
            }
            wechatBindDialog.show();
        } else if (v == serviceButton) {
            if (hasQq(getActivity())) {
                // The chat is opened through a custom URI scheme with a fixed URL; it is only
                // tried when the package check passes.
                String url="mqqwpa://im/chat?chat_type=wpa&uin=100000000&version=1";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            else {
                Toast.makeText(getActivity(), "请安装QQ客户端", Toast.LENGTH_SHORT).show();
            }
        } else if (v == profileLayout) {
            // Verified users see the real-name page; others are sent to ID verification, the same
            // page handleRedeem uses.
            if (baseInfo.loginResult.isTrueName()) {
                ControlUI.getInstance().showWeb(getActivity(), ControlUI.WEB_TYPE.TRUE_NAME);
            } else {
                ControlUI.getInstance().showWeb(getActivity(), ControlUI.WEB_TYPE.ID_VERIFICATION);
            }
        }
    }

    /**
     * A field initializer, so it binds to the looper of the thread constructing the fragment. Only
     * code 200 is handled, and its obj is used as the avatar bitmap.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    avatarView.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResUtils.getLayoutId(this.getActivity(), "fragment_my"), container, false);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding does nothing. Each time the fragment is shown again, the whole profile, including
        // the network request, is refreshed.
        if(!hidden)
            refreshProfile();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchAccountButton = (Button) findViewByName(view, "btn_switchAcc");
        changePasswordButton = (Button) findViewByName(view, "btn_change_password");
        redeemButton = (Button) findViewByName(view, "btn_redeem");
        bindWechatButton = (Button) findViewByName(view, "btn_bind_wechat");
        serviceButton = (Button) findViewByName(view, "btn_service");
        profileLayout = (LinearLayout) findViewByName(view, "linearLayout");
        profileLayout.setOnClickListener(this);
        switchAccountButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        redeemButton.setOnClickListener(this);
        bindWechatButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        avatarView = (ImageView) findViewByName(view, "img_wechat_avatar");
        accountText = (TextView) findViewByName(view, "tv_account");
        phoneText = (TextView) findViewByName(view, "tv_phone_num");
        redBagDetailText = (TextView) findViewByName(view, "tv_red_bag_detail");
        moneyText = (TextView) findViewByName(view, "tv_money_num");
        wechatNameText = (TextView) findViewByName(view, "tv_wechat_name");
        phoneText.setOnClickListener(this);
        redBagDetailText.setOnClickListener(this);
        // Replaces any earlier handler so posted messages reach this view's fields.
        uiHandler = new UiHandler();
        refreshProfile();
    }

    /**
     * Message codes: 2 shows the mobile number the same way refreshProfile does, 3 redraws the
     * bonus from BonusManager, and 303 reruns refreshProfile. Other codes are ignored.
     */
    public class UiHandler extends Handler {
        UiHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                // Unlike refreshProfile, this does not check the bind flag; it shows whatever
                // getMobile returns when the message arrives.
                phoneText.setTextColor(getActivity().getResources().getColor(ResUtils.getColorId(getActivity(), "float_grey_9")));
                phoneText.setText(baseInfo.loginResult.getMobile());
                phoneText.setClickable(false);
            } else if (msg.what == 3) {
                moneyText.setText(BonusManager.getInstance().getRedBagBalance() + "元");
            } else if (msg.what == 303) {
                refreshProfile();
            }
        }
    }
}
