/*
 * Fetches the user's withdrawal records from the server and lists them in a dialog, or shows an
 * empty-state text when there are none. createView inflates the layout and caches the list,
 * empty-text and close views. bindContent uses those fields, so it has to run after createView. It
 * makes a synchronous request, turns each JSON record into a BonusManager and hands the list to
 * RedBagDetailAdapter.
 */
package com.lorlalia.sdk.inner.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.model.BonusManager;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.ui.adapter.RedBagDetailAdapter;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBagDetailDialog extends DialogBase
{
    private Context context;
    private ImageView closeButton;
    /**
     * Scratch reference reused by the parsing loop. Each pass assigns a fresh BonusManager, so the
     * list never holds the same object twice.
     */
    private BonusManager currentItem;
    private List<BonusManager> redBagItems;
    private RedBagDetailAdapter detailAdapter;
    private ListView detailList;
    private TextView emptyText;
    private LinearLayout detailsLayout;

    public RedBagDetailDialog(Context context) 
    {
        super(context);
        this.context =  context;
    }

    /**
     * Binds whatever redBagItems holds at call time. After a failed or non-success response that
     * is an empty or partly filled list.
     */
    private void setupAdapter(){
        detailAdapter = new RedBagDetailAdapter(context, redBagItems);
        detailList.setAdapter(detailAdapter);
    }

    @Override
    public View createView() 
    {
        View windowView = View.inflate(context, ResUtils.getLayoutId(context, "dialog_red_bag_detail"), null);
        closeButton = (ImageView) windowView.findViewById(ResUtils.getId(context, "iv_close"));
        detailList = (ListView) windowView.findViewById(ResUtils.getId(context, "lv_red_bag_detail"));
        emptyText = (TextView) windowView.findViewById(ResUtils.getId(context, "textView"));
        detailsLayout = (LinearLayout) windowView.findViewById(ResUtils.getId(context, "ll_details"));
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
        // Recreated on every bind so records from an earlier load are not shown twice.
        redBagItems = new ArrayList<>();
        // 网络请求，并更新数据
        ActivityService activityService = new ActivityService();
        ApiResponse apiResponse = activityService.requestWithService(
                PlatformManager.getInstance().getBaseInfo().loginResult, "sdk.activity.wdDetail");
        Logger.debug("resultData redDetails:" + apiResponse);

        try {
            // Only status code 1 counts as success. Any other code skips parsing and leaves the
            // list empty.
            if (apiResponse.state.getInt("code") == 1) {
                // The wdList value is read as a string and then parsed again into a JSONArray.
                String data = new JSONObject(apiResponse.data.toString()).getString("wdList");
                JSONArray jsonArray = new JSONArray(data);
                // Exactly one of the two views is hidden. An empty array hides the list so the
                // empty text shows; otherwise the empty text is hidden.
                if (jsonArray.length() == 0) {
                    detailList.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    currentItem = new BonusManager();
                    JSONObject record = jsonArray.getJSONObject(i);
                    String withdrawMoney = record.getString("withdrawMoney");
                    String applyTime = record.getString("applyTime");
                    String msg = record.getString("msg");
                    int isAllow = record.getInt("isAllow");
                    currentItem.setWithdrawMoney(withdrawMoney);
                    currentItem.setApplyTime(applyTime);
                    currentItem.setIsAllow(isAllow);
                    currentItem.setMsg(msg);
                    redBagItems.add(currentItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try block, so if a record has a missing key or wrong type, the records
        // parsed before it are still displayed.
        setupAdapter();
        return true;
    }
}
