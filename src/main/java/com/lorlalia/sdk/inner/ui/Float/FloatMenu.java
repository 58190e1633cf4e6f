/*
 * Builds a horizontal strip of seven icon buttons in a PopupWindow that FloatBall shows beside the
 * ball. All taps go through one onClick. Six buttons open a ControlUI web type, the logout button
 * opens a confirmation dialog, and every accepted tap then asks the FloatBall singleton to hide
 * the menu. While the logout dialog is showing, taps on the menu buttons are ignored.
 */
package com.lorlalia.sdk.inner.ui.Float;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.platform.ControlUI;
import com.lorlalia.sdk.inner.ui.uiUtils;

/**
 * @description: 悬浮菜单
 */
public class FloatMenu extends PopupWindow implements View.OnClickListener {
    /**
     * Counted into totalSize only; the buttons themselves are displayed at 40dp through buttonParams.
     */
    public int itemSize = FloatUtils.dpToPx(50);
    /**
     * Ends at seven times itemSize, for example 7 × 150 = 1050 at density 3.
     */
    public int totalSize;
    private ImageView userButton;
    private ImageView gameButton;
    private ImageView bbsButton;
    private ImageView newsButton;
    private ImageView giftButton;
    private ImageView mallButton;
    private ImageView logoutButton;
    private AlertDialog dialog = null;

    public FloatMenu(Context context) {
        //初始化菜单按钮
        LinearLayout linearParent = new LinearLayout(context);
        linearParent.setOrientation(LinearLayout.HORIZONTAL);
        linearParent.setGravity(Gravity.CENTER_VERTICAL);
        linearParent.setBackgroundResource(uiUtils.getResId("qiqu_menu_line_bg", "mipmap"));

        userButton = new ImageView(context);
        userButton.setImageResource(uiUtils.getResId("qiqu_menu_user", "mipmap"));
        totalSize += itemSize;
        userButton.setPadding(3, 0, 3, 0);
        userButton.setOnClickListener(this);

        mallButton = new ImageView(context);
        mallButton.setImageResource(uiUtils.getResId("qiqu_menu_mall", "mipmap"));
        totalSize += itemSize;
        mallButton.setPadding(3, 0, 3, 0);
        mallButton.setOnClickListener(this);

        gameButton = new ImageView(context);
        gameButton.setImageResource(uiUtils.getResId("qiqu_menu_game", "mipmap"));
        totalSize += itemSize;
        gameButton.setPadding(3, 0, 3, 0);
        gameButton.setOnClickListener(this);

        newsButton = new ImageView(context);
        newsButton.setImageResource(uiUtils.getResId("qiqu_menu_news", "mipmap"));
        totalSize += itemSize;
        newsButton.setPadding(3, 0, 3, 0);
        newsButton.setOnClickListener(this);

        giftButton = new ImageView(context);
        giftButton.setImageResource(uiUtils.getResId("qiqu_menu_gift", "mipmap"));
        totalSize += itemSize;
        giftButton.setPadding(3, 0, 3, 0);
        giftButton.setOnClickListener(this);

        logoutButton = new ImageView(context);
        logoutButton.setImageResource(uiUtils.getResId("qiqu_menu_logout", "mipmap"));
        logoutButton.setPadding(3, 0, 3, 0);
        totalSize += itemSize;
        logoutButton.setOnClickListener(this);

        // Its minimum size is overridden by the shared 40dp layout params applied below.
        bbsButton = new ImageView(context);
        bbsButton.setMinimumWidth(itemSize);
        bbsButton.setMinimumHeight(itemSize);
        bbsButton.setImageResource(uiUtils.getResId("qiqu_menu_bbs", "mipmap"));
        totalSize += itemSize;
        bbsButton.setPadding(3, 0, 3, 0);
        bbsButton.setOnClickListener(this);

        // The order of addView sets the on-screen order: user, bbs, game, news, gift, mall,
        // logout. This differs from the order the buttons were created in.
        linearParent.addView(userButton);
        linearParent.addView(bbsButton);
        linearParent.addView(gameButton);
        linearParent.addView(newsButton);
        linearParent.addView(giftButton);
        linearParent.addView(mallButton);
        linearParent.addView(logoutButton);

        // getLayoutParams is non-null only after addView, so this step must follow the adds. One
        // params object is shared by all seven buttons, so changing it resizes every button.
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) userButton.getLayoutParams();
        buttonParams.height = FloatUtils.dpToPx(40);
        buttonParams.width = FloatUtils.dpToPx(40);
        userButton.setLayoutParams(buttonParams);
        mallButton.setLayoutParams(buttonParams);
        newsButton.setLayoutParams(buttonParams);
        gameButton.setLayoutParams(buttonParams);
        giftButton.setLayoutParams(buttonParams);
        bbsButton.setLayoutParams(buttonParams);
        logoutButton.setLayoutParams(buttonParams);

        // Wrapping the content makes the strip about seven 40dp buttons wide, which is the 280dp
        // offset FloatBall uses when docked right.
        this.setContentView(linearParent);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(false);
    }

    /**
     * Hides the menu, then builds a dialog from the platform context. The neutral button, labelled
     * 确定, logs out and releases the ball; the positive button, labelled 取消, only closes the
     * dialog. The dialog is kept in a field so onClick can see whether it is showing.
     */
    public void showLogoutDialog() {
        FloatBall.getInstance().hideMenu();
        Context context = PlatformManager.getInstance().getContext();
        dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("提示");
        dialog.setMessage("你确定要注销本账号吗？");
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PlatformManager.getInstance().logout();
                // Releasing clears the FloatBall singleton, so a later getInstance() creates a
                // fresh ball.
                FloatBall.getInstance().release();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FloatMenu.this.dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void onClick(View v) {
        // While the logout dialog is up, the whole tap is dropped, including the hideMenu call.
        if (dialog == null || !dialog.isShowing()) {
            if (v == gameButton) {
                ControlUI.getInstance().showWeb(PlatformManager.getInstance().getContext(), ControlUI.WEB_TYPE.GAME);
            } else if (v == giftButton) {
                ControlUI.getInstance().showWeb(PlatformManager.getInstance().getContext(), ControlUI.WEB_TYPE.GIFT);
            } else if (v == newsButton) {
                ControlUI.getInstance().showWeb(PlatformManager.getInstance().getContext(), ControlUI.WEB_TYPE.NEWS);
            } else if (v == mallButton) {
                ControlUI.getInstance().showWeb(PlatformManager.getInstance().getContext(), ControlUI.WEB_TYPE.MALL);
            } else if (v == userButton) {
                ControlUI.getInstance().showWeb(PlatformManager.getInstance().getContext(), ControlUI.WEB_TYPE.USER);
            } else if (v == logoutButton) {
                showLogoutDialog();
            } else if (v == bbsButton) {
                ControlUI.getInstance().showWeb(PlatformManager.getInstance().getContext(), ControlUI.WEB_TYPE.BBS);
            }
            // For the logout branch this repeats the dismiss that showLogoutDialog already did.
            FloatBall.getInstance().hideMenu();
        }
    }
}
