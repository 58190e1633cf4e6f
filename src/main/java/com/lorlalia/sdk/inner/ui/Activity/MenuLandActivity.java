/*
 * Shows a side panel that slides in from the left, covers three quarters of the screen width and
 * holds three tabs whose fragments share one container. onCreate does four things in order: it
 * reads the global base info, reads the theme's close animations, sizes the window, and calls
 * initViews. initViews binds the views and opens the middle tab. Every tab click goes through
 * selectTab, which hides all fragments created so far and adds or shows the chosen one in a single
 * transaction. The middle tab picks its fragment from the enter-game flag and from whether the
 * current server ID is in the login's activity server list.
 */
package com.lorlalia.sdk.inner.ui.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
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

public class MenuLandActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Close-enter and close-exit animation resources, read from the theme's window animation style
     * in onCreate and applied in finish.
     */
    protected int enterAnimRes;
    protected int exitAnimRes;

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
     * Each tab fragment is created on its first selection and then kept, so later selections only
     * show it again rather than rebuilding it.
     */
    private MyFragment myFragment;

    private RedBagFragment redBagFragment;

    /**
     * Used both before the game is entered and for a server not in the list. It is created with
     * whichever argument applies first (0 or 1) and is only shown after that, so its argument
     * stays fixed for this activity instance.
     */
    private RedBagNoFragment redBagNoFragment;

    private GiftFragment giftFragment;

    /**
     * Fetched in onCreate before initViews, because the first selectTab call already reads
     * isEnterGame from it.
     */
    private BaseInfo baseInfo;

    /**
     * Index of the current tab: 0 for rlt_my, 1 for rlt_money, 2 for rlt_gift. These match the
     * list positions and the selectTab cases, and it starts at 1 like the initial selectTab call.
     */
    int selectedTab = 1;

    /**
     * Filled in initViews in tab order, so index i holds the icon and text for position i;
     * selectTab needs both lists to have three entries.
     */
    private ArrayList<ImageView> tabIcons = new ArrayList<ImageView>();
    private ArrayList<TextView> tabTexts = new ArrayList<TextView>();


    /**
     * Valid positions are 0 to 2, and any other value fails at tabIcons.get before a transaction
     * starts. All icons and texts are cleared first and then only the chosen pair is marked
     * selected, so exactly one tab shows as active.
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
        // Hiding every fragment that exists before the add or show below leaves only the chosen
        // tab's fragment visible in the container.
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
                Logger.debug("是否进入游戏："+baseInfo.isEnterGame);
                // Before the game is entered, the middle tab always shows the no-red-bag fragment
                // created with argument 0.
                if (baseInfo.isEnterGame) {

                    //区服
                    String realServerId = PlatformManager.getInstance().getBaseInfo().extraData.getServerID();
                    String activityServers = PlatformManager.getInstance().getBaseInfo().loginResult.getActivityServer();
                    boolean inServerId = false;
                    try {
                        // The activity server value is parsed as a JSON array and each entry is
                        // compared exactly with the current server ID. For example, with ["3","5"]
                        // and ID "5" the flag becomes true. Text that does not parse is only
                        // printed, and the flag stays false.
                        JSONArray array = new JSONArray(activityServers);
                        for (int i=0; i<array.length(); i++) {
                            if (array.getString(i).equals(realServerId)) {
                                inServerId = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.debug("inServerId："+inServerId);
                    // A match shows the red bag fragment. No match, including a parse failure,
                    // shows the no-red-bag fragment with argument 1.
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
        // commitAllowingStateLoss lets the switch run even after the activity state has been
        // saved, but then this change is not part of that saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        // A null field is a fragment that was never created, so there is nothing to hide.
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
     * Finds views by resource name, makes this activity the click listener for the close button
     * and the three tab layouts, then opens the middle tab. It must run after setContentView and
     * after baseInfo is set.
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
     * Turns the name into an id through ResUtils, so views are looked up without generated id
     * fields; findViewById returns null when no such view is in the tree.
     */
    protected View findViewByName(View view, String idName) {
        return view.findViewById(ResUtils.getId(this, idName));
    }

    @Override
    public void finish() {
        // Calling overridePendingTransition right after super.finish applies the theme's close
        // animations to this exit.
        super.finish();
        //侧边栏退出动画特殊处理
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks no message as handled here.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Tab layouts set selectedTab and the close view calls finish. In every case selectTab
        // then runs with the current selectedTab, so a close click reselects the tab already
        // shown.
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
        baseInfo = PlatformManager.getInstance().getBaseInfo();

        //从主题中读取退出动画
        TypedArray ta = this.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        // The first lookup gets the windowAnimationStyle resource id, defaulting to 0; the second
        // reads the two close animations from that style.
        int windowAnimationStyleResId = ta.getResourceId(0, 0);
        ta.recycle();
        ta = this.getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation});

        enterAnimRes = ta.getResourceId(0, 0);
        exitAnimRes = ta.getResourceId(1, 1);
        ta.recycle();

        View rootView = View.inflate(this, ResUtils.getLayoutId(this, "activity_menu_land"), null);
        setContentView(rootView);

        // On entry, this panel slides in from the left while the previous screen slides out to the
        // right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        Window window = getWindow();
        //设置显示在左边
        window.setGravity(Gravity.LEFT);
        //设置最底层背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置宽高
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        // Integer division runs before the multiply. A 1080-pixel-wide display gives 1080/4 = 270,
        // times 3 = 810 pixels, at full height.
        window.setLayout(width/4 * 3, WindowManager.LayoutParams.MATCH_PARENT);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims what lies behind the panel at half strength.
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        initViews(rootView);
    }

    @Override
    protected void onDestroy() {
        // The lifecycle overrides from here to the end only call the superclass.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
