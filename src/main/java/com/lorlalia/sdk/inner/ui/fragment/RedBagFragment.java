/*
 * Shows the current role's red-bag rewards on two pages, level rewards and pay rewards, switched
 * by two tab texts above a NoScrollViewPager. onCreateView reads the shared BaseInfo and calls
 * loadRewards. loadRewards requests the user's gains, stores the config values on the login result
 * and builds both reward lists. onViewCreated then finds the views, hides the pay tab when
 * pay-bonus status is 0, and calls setupPages to attach adapters over those lists. That order
 * matters because setupPages and the tab visibility depend on what loadRewards produced. The rules
 * and share dialogs are created on first click and reused.
 */
package com.lorlalia.sdk.inner.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorlalia.sdk.inner.data.RedBagItem;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.base.BaseInfo;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.ui.adapter.RedBagListAdapter;
import com.lorlalia.sdk.inner.ui.adapter.RedBagPagerAdapter;
import com.lorlalia.sdk.inner.ui.adapter.RedBagRecordAdapter;
import com.lorlalia.sdk.inner.ui.dialog.RulesDialog;
import com.lorlalia.sdk.inner.ui.dialog.ShareGameDialog;
import com.lorlalia.sdk.inner.ui.widget.CustomListView;
import com.lorlalia.sdk.inner.ui.widget.NoScrollViewPager;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBagFragment extends Fragment implements View.OnClickListener{
    private View rootView;

    private NoScrollViewPager pager;
    private CustomListView levelList;
    private CustomListView payList;
    private TextView levelText;
    private TextView roleNameText;

    private TextView levelBagText;
    private TextView payBagText;

    private RedBagListAdapter levelAdapter;
    private List<RedBagItem> levelRewards;
    private RedBagRecordAdapter payAdapter;
    private List<RedBagItem> payRewards;

    private Button shareButton;
    private Button rulesButton;
    private RulesDialog rulesDialog;
    private ShareGameDialog shareDialog;

    private BaseInfo baseInfo;

    public RedBagFragment(){

    }
    /**
     * The level line is the level, "级", two spaces, then the server name. Level 30 on server S1
     * gives "30级  S1".
     */
    private void showRoleInfo(){
        String roleName = baseInfo.extraData.getRoleName();
        String roleLV = baseInfo.extraData.getRoleLV();
        String serverName = baseInfo.extraData.getServerName();
        roleNameText.setText(roleName);
        levelText.setText(roleLV + "级  " + serverName );
    }

    private void setupPages(){
        // Both pages inflate the same layout and look up the same list id inside their own copy,
        // so each page gets a separate list view. Page 0 holds level rewards and page 1 pay
        // rewards, matching the setCurrentItem indexes in onClick.
        List<View> pageList = new ArrayList<>();
        View level = LayoutInflater.from(getActivity()).inflate(ResUtils.getLayoutId(getActivity(), "listview"), null);
        View pay = LayoutInflater.from(getActivity()).inflate(ResUtils.getLayoutId(getActivity(), "listview"), null);
        levelList = (CustomListView)level.findViewById(ResUtils.getId(getActivity(), "lv_red_bag_list"));
        payList = (CustomListView) pay.findViewById(ResUtils.getId(getActivity(), "lv_red_bag_list"));
        pageList.add(level);
        pageList.add(pay);
        pager.setAdapter(new RedBagPagerAdapter(getActivity(), pageList));
        // The adapters wrap the lists loadRewards built, so this method must run after
        // loadRewards.
        levelAdapter = new RedBagListAdapter(getActivity(), levelRewards);
        levelList.setAdapter(levelAdapter);
        payAdapter = new RedBagRecordAdapter(getActivity(), payRewards);
        // The pay adapter is always created but attached only when pay-bonus status is non-zero.
        // With status 0 the pay list stays empty and its tab is hidden in onViewCreated.
        if(baseInfo.loginResult.getPayBonusStatus() != 0) {
            payList.setAdapter(payAdapter);
        }
    }

    private void loadRewards(){
        // Fresh lists are made before the request, so a failed request or a non-1 code leaves them
        // empty but non-null for setupPages.
        levelRewards = new ArrayList<RedBagItem>();
        payRewards = new ArrayList<RedBagItem>();
        ApiResponse response = new ActivityService().getUserGain(baseInfo.extraData);
        try {
            int code = response.state.getInt("code");
            String msg = response.state.getString("msg");
            if(code == 1){
                JSONObject data = new JSONObject(response.data.toString());
                JSONObject config = data.getJSONObject("config");
                // All double quotes are stripped from the rule text before it is stored.
                PlatformManager.getInstance().getBaseInfo().loginResult.setRule(config.getString("rule").replaceAll("\"", ""));
                PlatformManager.getInstance().getBaseInfo().loginResult.setShareLink(config.getString("shareLink"));
                PlatformManager.getInstance().getBaseInfo().loginResult.setCode(config.getString("code"));
                PlatformManager.getInstance().getBaseInfo().loginResult.setPayBonusStatus(config.getInt("payBonusStatus"));
                JSONArray payArray = data.getJSONArray("pay");
                JSONArray levelArray = data.getJSONArray("level");
                for(int i = 0; i < levelArray.length(); i++){
                    RedBagItem item = new RedBagItem();
                    JSONObject redBag = levelArray.getJSONObject(i);
                    int rewardId = redBag.getInt("rewardId");
                    int gainState = redBag.getInt("gainState");
                    int levelRoleDay = redBag.getInt("levelRoleDay");
                    int level = redBag.getInt("level");
                    String levelAward = redBag.getString("levelAward");
                    String levelBackUp = redBag.getString("levelBackUp");
                    // An empty backup note gives the plain sentence; otherwise the note is
                    // appended in parentheses. Day 7, level 50 and award "10" give
                    // "创角7天内等级达到50级，奖励10元".
                    if(levelBackUp.equals("")) {

                        item.setContent("创角" + levelRoleDay + "天内等级达到" + level + "级，奖励" + levelAward + "元");
                    }
                    else{
                        item.setContent("创角" + levelRoleDay + "天内等级达到" + level + "级，奖励" + levelAward + "元(" + levelBackUp + ")");
                    }
                    item.setRewardId(rewardId);
                    item.setAward(levelAward);
                    item.setGainState(gainState);
                    //level
                    item.setType(3);
                    levelRewards.add(item);
                }
                // The newcomer item is always added to the level list, with gainState taken from
                // "new" and text from the login result. When "new" is 1 it goes last; any other
                // value puts it first. With three level rewards and new = 0, it sits at index 0.
                int isNew = data.getInt("new");
                RedBagItem item = new RedBagItem();
                item.setType(1);
                item.setGainState(isNew);
                item.setAward(PlatformManager.getInstance().getBaseInfo().loginResult.getNewBonus());
                item.setContent(PlatformManager.getInstance().getBaseInfo().loginResult.getNewBonusContent());
                if(isNew == 1){
                    levelRewards.add(item);
                }
                else {
                    //把新人奖励放在首位
                    levelRewards.add(0, item);
                }
                for(int j = 0; j< payArray.length(); j++){
                    RedBagItem payItem = new RedBagItem();
                    JSONObject payBag = payArray.getJSONObject(j);
                    int rewardId = payBag.getInt("rewardId");
                    int gainState = payBag.getInt("gainState");
                    String payAward = payBag.getString("payAward");
                    String payBackUp = payBag.getString("payBackUp");
                    int payRoleDay = payBag.getInt("payRoleDay");
                    int pay = payBag.getInt("pay");
                    // Day 3, total 100 and award "20" give "创角3日内累充100元，返还20元".
                    if(payBackUp.equals("")) {
                        payItem.setContent("创角" + payRoleDay + "日内累充" + pay + "元，返还" + payAward + "元");
                    }
                    else{
                        payItem.setContent("创角" + payRoleDay + "日内累充" +pay+ "元，返还"+payAward+"元("+payBackUp+")");
                    }
                    payItem.setRewardId(rewardId);
                    // Pay items store their amount with setPayAward, while level items use
                    // setAward.
                    payItem.setPayAward(payAward);
                    //pay
                    payItem.setType(2);
                    payItem.setGainState(gainState);
                    payRewards.add(payItem);
                }
            }

        }catch (JSONException e){
            // A parse failure keeps any items and config values already stored before it; the rest
            // are skipped.
            e.printStackTrace();
        }
    }
    protected View findViewByName(View rootView, String name) {
        return rootView.findViewById(ResUtils.getId(this.getActivity(), name));
    }

    @Override
    public void onClick(View v) {
        if(v == rulesButton){
            if(rulesDialog == null){
                rulesDialog = new RulesDialog(getActivity());
            }
            rulesDialog.show();
        }
        else if(v == shareButton){
            if(shareDialog == null){
                shareDialog = new ShareGameDialog(getActivity());
            }
            shareDialog.show();
        }
        else if(v == levelBagText){
            // The level tab sets scroll mode 1 and page 0, and the pay tab sets mode 0 and page 1.
            // The selected states flip together, so only one tab is marked.
            pager.setScrollMode(1);
            levelBagText.setSelected(true);
            payBagText.setSelected(false);
            pager.setCurrentItem(0);
        }
        else if(v == payBagText){
            pager.setScrollMode(0);
            levelBagText.setSelected(false);
            payBagText.setSelected(true);
            pager.setCurrentItem(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // baseInfo must be set before loadRewards, which passes extraData. Loading here, before
        // onViewCreated, means the lists exist when setupPages runs.
        baseInfo = PlatformManager.getInstance().getBaseInfo();
        rootView = inflater.inflate(ResUtils.getLayoutId(this.getActivity(), "fragment_red_bag"), container, false);
        loadRewards();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        roleNameText = (TextView) findViewByName(view, "tv_game_name");
        levelText = (TextView) findViewByName(view, "tv_game_level");
        pager = (NoScrollViewPager)findViewByName(view, "viewPager");

        levelBagText = (TextView) findViewByName(view, "tv_level_bag");
        payBagText = (TextView)findViewByName(view, "tv_pay_bag");
        // The initial state matches tapping the level tab: scroll mode 1, level tab selected and
        // the pager on its first page.
        pager.setScrollMode(1);
        // With pay-bonus status 0 the pay tab is hidden, so the tabs offer no way to reach page 1.
        if(baseInfo.loginResult.getPayBonusStatus() == 0 ) {
            payBagText.setVisibility(View.GONE);
        }
        levelBagText.setOnClickListener(this);
        payBagText.setOnClickListener(this);
        levelBagText.setSelected(true);

        rulesButton = (Button) findViewByName(view, "btn_act_rules");
        shareButton = (Button) findViewByName(view, "btn_share_game");
        rulesButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // setupPages needs the pager found above, and showRoleInfo needs the two header texts.
        setupPages();
        showRoleInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs. Rewards are loaded once in onCreateView and are not refreshed when the
        // fragment is shown again.
        Logger.debug("redBagFragment hidden:"+hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
