/*
 * Shows the same three-tab menu as a bottom sheet that fills the width and four fifths of the
 * display height. onCreate takes the global base info, inflates the portrait layout, then styles
 * and sizes the window. It then calls initViews to bind the views and select the middle tab. Each
 * click goes through selectTab, which hides every created fragment and adds or shows the chosen
 * one in one transaction. The middle tab chooses its fragment from the enter-game flag and from
 * whether the current server ID is in the login's activity server list.
 */
package com.lorlalia.sdk.inner.ui.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.ui.fragment.GiftFragment;
import com.lorlalia.sdk.inner.ui.fragment.MyFragment;
import com.lorlalia.sdk.inner.ui.fragment.RedBagFragment;
import com.lorlalia.sdk.inner.ui.fragment.RedBagNoFragment;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MenuPortActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {

    private ImageView closeView;
    private RelativeLayout myLayout;
    private RelativeLayout moneyLayout;
    private RelativeLayout giftLayout;
    private RelativeLayout containerLayout;
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;

    private FragmentManager fragmentManager;

    /**
     * Tab fragments are created on first selection and kept afterwards, so switching back only
     * shows the existing instance.
     */
    private MyFragment myFragment;

    private RedBagFragment redBagFragment;

    /**
     * Serves both the not-entered case and the unlisted-server case. It keeps the argument (0 or
     * 1) it was first created with, because later selections only show it.
     */
    private RedBagNoFragment redBagNoFragment;

    private GiftFragment giftFragment;

    /**
     * Must be set before initViews, since the first selectTab reads isEnterGame from it.
     */
    private BaseInfo baseInfo;

    /**
     * Current tab: 0 is rlt_my, 1 is rlt_money, 2 is rlt_gift. It starts at 1 to match the initial
     * selectTab call.
     */
    int selectedTab = 1;

    /**
     * Filled in tab order in initViews, so index i is the icon and text for position i.
     */
    private ArrayList<ImageView> tabIcons = new ArrayList<ImageView>();
    private ArrayList<TextView> tabTexts = new ArrayList<TextView>();


    /**
     * Positions outside 0 to 2 fail at tabIcons.get before a transaction begins. Only the chosen
     * icon and text end up selected.
     */
    private void selectTab(int position) {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        for (int i=0;i<tabIcons.size();i++) {
            tabIcons.get(i).setSelected(false);
            tabTexts.get(i).setSelected(false);
        }
        tabIcons.get(position).setSelected(true);
        tabTexts.get(position).setSelected(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides every existing fragment first, so the one added or shown below is the only one
        // visible.
        hideFragments(transaction);

        switch (position) {
            case 0:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(ResUtils.getId(this,"rlt_container"), myFragment);
                } else {
                    transaction.show(myFragment);
                }
                break;
            case 1:
                // If the game has not been entered, the no-red-bag fragment with argument 0 is
                // used regardless of server.
                if (baseInfo.isEnterGame) {

                    //区服
                    String realServerId = PlatformManager.getInstance().getBaseInfo().extraData.getServerID();
                    String activityServers = PlatformManager.getInstance().getBaseInfo().loginResult.getActivityServer();
                    boolean inServerId = false;
                    try {
                        // Each entry of the activity server JSON array is compared exactly with
                        // the current server ID. For example, ["3","5"] with ID "5" sets the flag.
                        // A parse error is only printed and leaves the flag false.
                        JSONArray array = new JSONArray(activityServers);
                        for (int i=0; i<array.length(); i++) {
                            if (array.getString(i).equals(realServerId)) {
                                inServerId = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Listed server: red bag fragment. Otherwise, including after a parse error:
                    // no-red-bag fragment with argument 1.
                    if (inServerId) {
                        //有效区服
                        if (redBagFragment == null) {
                            redBagFragment = new RedBagFragment();
                            transaction.add(ResUtils.getId(this,"rlt_container"), redBagFragment);
                        } else {
                            transaction.show(redBagFragment);
                        }
                    } else {
                        //无效区服
                        if (redBagNoFragment == null) {
                            redBagNoFragment = RedBagNoFragment.newInstance(1);
                            transaction.add(ResUtils.getId(this,"rlt_container"), redBagNoFragment);
                        } else {
                            transaction.show(redBagNoFragment);
                        }
                    }
                } else {
                    if (redBagNoFragment == null) {
                        redBagNoFragment = RedBagNoFragment.newInstance(0);
                        transaction.add(ResUtils.getId(this,"rlt_container"), redBagNoFragment);
                    } else {
                        transaction.show(redBagNoFragment);
                    }
                }
                break;
            case 2:
                if (giftFragment == null) {
                    giftFragment = new GiftFragment();
                    transaction.add(ResUtils.getId(this,"rlt_container"), giftFragment);
                } else {
                    transaction.show(giftFragment);
                }
                break;
        }
        // Commits even if the activity state was already saved; the change is then missing from
        // that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Fragments never created are still null and are skipped.
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
        if (redBagFragment != null) {
            transaction.hide(redBagFragment);
        }
        if (redBagNoFragment != null) {
            transaction.hide(redBagNoFragment);
        }
        if (giftFragment != null) {
            transaction.hide(giftFragment);
        }
    }

    /**
     * Binds the views by resource name and sets this activity as click listener for close and the
     * three tabs. It then opens the middle tab, so it must follow setContentView and the baseInfo
     * assignment.
     */
    private void initViews(View rootView) {
        closeView = (ImageView) findViewByName(rootView, "iv_close");
        myLayout = (RelativeLayout) findViewByName(rootView, "rlt_my");
        moneyLayout = (RelativeLayout) findViewByName(rootView, "rlt_money");
        giftLayout = (RelativeLayout) findViewByName(rootView, "rlt_gift");
        containerLayout = (RelativeLayout) findViewByName(rootView, "rlt_container");

        closeView.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);

        tabIcon1 = (ImageView) findViewByName(rootView, "iv_tab_1");
        tabIcon2 = (ImageView) findViewByName(rootView, "iv_tab_2");
        tabIcon3 = (ImageView) findViewByName(rootView, "iv_tab_3");
        tabIcons.add(tabIcon1);
        tabIcons.add(tabIcon2);
        tabIcons.add(tabIcon3);

        tabText1 = (TextView) findViewByName(rootView, "tv_tab_1");
        tabText2 = (TextView) findViewByName(rootView, "tv_tab_2");
        tabText3 = (TextView) findViewByName(rootView, "tv_tab_3");
        tabTexts.add(tabText1);
        tabTexts.add(tabText2);
        tabTexts.add(tabText3);

        selectTab(1);
    }

    /**
     * Resolves the id by name through ResUtils; the result is null when the view is not in the
     * tree.
     */
    protected View findViewByName(View view, String idName) {
        return view.findViewById(ResUtils.getId(this, idName));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so no message is treated as handled.
        return false;
    }


    @Override
    public void onClick(View v) {
        // After setting selectedTab, or after finish for the close view, selectTab always runs
        // with the current value.
        if (v == myLayout) {
            selectedTab = 0;
        } else if (v == moneyLayout) {
            selectedTab = 1;
        } else if (v == giftLayout) {
            selectedTab = 2;
        } else if (v == closeView) {
            finish();
        }

        selectTab(selectedTab);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInitializer.init(this);
        super.onCreate(savedInstanceState);
        // Read before initViews because the initial tab selection depends on it.
        baseInfo = PlatformManager.getInstance().getBaseInfo();
        View rootView = View.inflate(this, ResUtils.getLayoutId(this, "activity_menu_port"), null);
        setContentView(rootView);

        Window window = getWindow();
        // 设置显示在底部
        window.setGravity(Gravity.BOTTOM);
        // 设置最底层背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 动画
        window.setWindowAnimations(ResUtils.getStyleId(this,"anim_panel_up_from_bottom"));
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置宽高
        int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
        Logger.info("width:"+height);
        // Integer division first: a 1920-pixel-high display gives 1920/5 = 384, times 4 = 1536
        // pixels, at full width.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height/5 * 4);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the screen behind the sheet to half strength.
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        initViews(rootView);
    }
}
