/*
 * Rows of the level rewards: text, award and a claim button. gainState 0 can be claimed, 1 is
 * claimed, any other value is not reached yet. A claim goes to ActivityService.getReward; on
 * success the row shows as claimed, on failure FailDialog shows the server's msg.
 */
package com.lorlalia.sdk.inner.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorlalia.sdk.inner.data.RedBagItem;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.platform.PlatformManager;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.ui.dialog.FailDialog;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.List;

/**
 * Binding and claiming live here. Subclasses change only the amount shown, by overriding awardOf.
 * The items list is held as given, and claim updates its entries in place.
 */
public class RedBagListAdapter extends BaseAdapter {
    protected final Context context;
    private final List<RedBagItem> items;

    public RedBagListAdapter(Context context, List<RedBagItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The amount the row shows.
     */
    protected String awardOf(RedBagItem item) {
        return item.getAward();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : View.inflate(context, ResUtils.getLayoutId(context, "item_red_bag"), null);
        final RedBagItem item = items.get(position);
        ((TextView) row.findViewById(ResUtils.getId(context, "tv_content"))).setText(item.getContent());
        ((TextView) row.findViewById(ResUtils.getId(context, "tv_award"))).setText(awardOf(item) + "元");
        Button gainButton = (Button) row.findViewById(ResUtils.getId(context, "btn_gain"));
        // Only gainState 0 enables the button, so rows that are claimed or not yet reached never
        // call claim. For example, gainState 1 gives a disabled button reading 已领取, and gainState
        // 2 gives a disabled 未达成.
        gainButton.setEnabled(item.getGainState() == 0);
        gainButton.setText(item.getGainState() == 0 ? "领取" : item.getGainState() == 1 ? "已领取" : "未达成");
        // Set on every bind, so a recycled row claims the item now at its position.
        gainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claim(item);
            }
        });
        return row;
    }

    private void claim(RedBagItem item) {
        // The request is made here and its response is read at once. It sends the extraData of the
        // platform's base info together with the item's type and reward id.
        ApiResponse response = new ActivityService().getReward(
                PlatformManager.getInstance().getBaseInfo().extraData, item.getType(), item.getRewardId());
        // Success needs both a state object and a code of 1. A null state, or a missing code read
        // as 0, counts as failure.
        if (response.state != null && response.state.optInt("code") == 1) {
            // Marks the item claimed in place and then refreshes, so getView redraws this row's
            // button disabled and reading 已领取.
            item.setGainState(1);
            notifyDataSetChanged();
        } else {
            // A null state passes a null message to FailDialog. Otherwise the state's msg is
            // shown, which optString reads as an empty string when the field is absent.
            new FailDialog(context, response.state == null ? null : response.state.optString("msg")).show();
        }
    }
}
