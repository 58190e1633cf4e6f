/*
 * Lets a user pick one of the withdrawal amounts from the login result's quota and exchange that
 * much of the red-bag balance. bindContent calls setupRedeemList, which fills the grid and the
 * notice and needs the views cached by createView. Grid taps go to onItemClick, which records a
 * single selected amount. Pressing redeem checks that amount against the balance and session
 * state. It then either shows a confirmation dialog or sends the exchange request, and on success
 * it stores the new balance and notifies MyFragment.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.base.LoginResult;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.model.BonusManager;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.ui.adapter.RedeemAdapter;
import com.lorlalia.sdk.inner.ui.fragment.MyFragment;
import com.lorlalia.sdk.inner.utils.ResUtils;
import com.lorlalia.sdk.inner.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemDialog extends DialogBase
        implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private Activity activity;
    private ImageView closeButton;
    private GridView quotaGrid;
    private RedeemAdapter quotaAdapter;
    /**
     * Scratch reference used while building quotaItems. The user's choice lives in the items'
     * selected flags and in selectedAmount.
     */
    private BonusManager currentItem;
    private List<BonusManager> quotaItems;
    private Button redeemButton;
    /**
     * Zero means nothing is chosen. onItemClick sets it and onDismiss resets it.
     */
    private int selectedAmount = 0;
    private RedeemConfirmDialog tipDialog;
    private TextView tipsText;
    /**
     * Taken from the last quota entry and used only in the notice text.
     */
    private int maxAmount = 0; // 一次最大提现金额

    public RedeemDialog(Activity activity) 
    {
        super(activity);
        this.activity = activity;
    }

    private void setupRedeemList(){
        quotaItems = new ArrayList<>();
        LoginResult loginResult = PlatformManager.getInstance().getBaseInfo().loginResult;

        String quota = loginResult.getQuota();
        Logger.debug("quota:" + quota);
        try {
            // Entries are read with optInt, so a non-numeric entry becomes 0. For a quota of
            // [1,5,10] the grid gets three tiles and maxAmount ends as 10. An empty array leaves
            // maxAmount at its previous value.
            JSONArray jsonArray = new JSONArray(quota);
            for (int i = 0; i<jsonArray.length(); i++) {
                currentItem = new BonusManager();
                int quotaData = jsonArray.optInt(i);
                Logger.debug("amount:" + quotaData);
                currentItem.setAmount(quotaData);
                currentItem.setSelected(false);
                quotaItems.add(currentItem);

                // 最后一项即最大金额
                if (i == jsonArray.length() - 1) {
                    maxAmount = quotaData;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The notice shows maxAmount as the per-exchange limit and the login result's withdraw
        // value as the per-day count.
        String notice = "我们将在3个工作日内将您兑换的红包发放到您绑定的微信中，没有实名开通微信支付" +
                "的用户将无法领取。每次兑换金额不能超过" + maxAmount + "元" +
                "，每天不能超过" + PlatformManager.getInstance().getBaseInfo().loginResult.getWithdraw() + "次。";
        String prefixHtml= "<font color=\"#FE5722\">温馨提示：</font>";
        String noticeHtml= "<font color=\"#666666\">" + notice + "</font>";
        // Html.fromHtml renders the prefix and the notice in two colours within one TextView.
        tipsText.setText(Html.fromHtml(prefixHtml+noticeHtml));

        // The adapter also receives redeemButton. The grid's default selector highlight is
        // replaced with a transparent drawable.
        quotaAdapter = new RedeemAdapter(quotaItems,activity, redeemButton);
        quotaGrid.setAdapter(quotaAdapter);
        quotaGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        quotaGrid.setOnItemClickListener(this);
    }

    @Override
    public View createView() 
    {
        View windowView = View.inflate(activity, ResUtils.getLayoutId(activity, "dialog_red_bag_redeem"), null);
        closeButton = (ImageView) windowView.findViewById(ResUtils.getId(activity, "iv_close"));
        tipsText= (TextView) findViewByName(windowView, "tv_tips");
        quotaGrid = (GridView) findViewByName(windowView, "gv_red_bag_redeem");
        redeemButton = (Button) findViewByName(windowView, "btn_redeem");
        redeemButton.setOnClickListener(this);
        return windowView;
    }

    protected View findViewByName(View view,String name)
    {
        return  view.findViewById(ResUtils.getId(activity,name));
    }

    @Override
    public View getCloseView() 
    {
        return closeButton;
    }

    @Override
    public Object bindContent() 
    {
        setupRedeemList();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        } else if (v == redeemButton) {
            float redBagBalance = BonusManager.getInstance().getRedBagBalance();
            // Checks run in this order, and the first one that fails shows its toast: no amount
            // chosen, balance below the amount, then no game role entered. For example, a balance
            // of 3.5 with 5 selected stops at the second check.
            if (selectedAmount == 0) {
                // 未选择兑换金额
                ResUtils.showToast(activity, "请选择兑换金额");
            } else if (redBagBalance < selectedAmount) {
                // 未达到提现要求
                ResUtils.showToast(activity, "未达到提现要求");
            } else if (!PlatformManager.getInstance().getBaseInfo().isEnterGame) {
                // 未选择角色
                ResUtils.showToast(activity, "请选择角色后进行兑换操作");
            } else {
                // Per-user flag keyed by "isRedeem" plus the username. Until it reads exactly
                // "true", the confirmation dialog is shown instead of the request being sent.
                String isRedeemInfo = new SharedPrefHelper(activity,
                        "isRedeem").getString("isRedeem" +
                        PlatformManager.getInstance().getBaseInfo().loginResult.getUsername(), "");
                Logger.info("isRedeem:" + isRedeemInfo);

                if (!isRedeemInfo.equals("true")) {
                    // Created on the first press and reused on later ones.
                    if (tipDialog == null) {
                        tipDialog = new RedeemConfirmDialog(activity);
                    }
                    tipDialog.show();
                } else {
                    // The request runs on a worker thread with the amount chosen now, and the
                    // button stays disabled until its reply is handled on the UI thread.
                    final int amount = selectedAmount;
                    redeemButton.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityService activityService = new ActivityService();
                            // Sends the session's extraData and the chosen amount.
                            final ApiResponse apiResponse = activityService.exchangeReward(
                                    PlatformManager.getInstance().getBaseInfo().extraData, amount);
                            Logger.debug("what:" + 0);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    redeemButton.setEnabled(true);
                                    try {
                                        int code = apiResponse.state.getInt("code");
                                        String message = apiResponse.state.getString("msg");

                                        // On success the balance is replaced by the server's
                                        // redBagOver value, MyFragment's handler gets message 3
                                        // and the dialog closes. Any other code shows the
                                        // server's msg as a toast.
                                        if (code == 1) {
                                            float redBagOver = (float) new JSONObject(apiResponse.data.toString()).getDouble("redBagOver");
                                            BonusManager.getInstance().setRedBagBalance(redBagOver);
                                            ResUtils.showToast(activity, "兑换成功");
                                            MyFragment.uiHandler.sendEmptyMessage(3);
                                            dismiss();
                                        } else {
                                            ResUtils.showToast(activity, message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forces a fresh choice next time, because a selectedAmount of 0 blocks redeeming.
        selectedAmount = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every flag first so at most one tile is selected, then redraws the grid and
        // records that tile's amount.
        for (BonusManager item:quotaItems) {
            item.setSelected(false);
        }
        quotaItems.get(position).setSelected(true);
        quotaAdapter.notifyDataSetChanged();
        selectedAmount = quotaItems.get(position).getAmount();
    }
}
