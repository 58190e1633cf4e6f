/*
 * Rows of the withdraw records: amount, time and the server's msg, in red while not allowed yet.
 */
package com.lorlalia.sdk.inner.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlalia.sdk.inner.model.BonusManager;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.List;

/**
 * The records list is held as given, not copied, and each row position reads the same index in it.
 */
public class RedBagDetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<BonusManager> records;

    public RedBagDetailAdapter(Context context, List<BonusManager> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and every field below is rewritten, text colour included, so
        // nothing from the earlier record carries over.
        View row = convertView != null ? convertView
                : View.inflate(context, ResUtils.getLayoutId(context, "item_red_bag_detail"), null);
        BonusManager record = records.get(position);
        ((TextView) row.findViewById(ResUtils.getId(context, "tv_money"))).setText(record.getWithdrawMoney() + "元");
        ((TextView) row.findViewById(ResUtils.getId(context, "tv_time"))).setText(record.getApplyTime());
        TextView stateText = (TextView) row.findViewById(ResUtils.getId(context, "tv_state"));
        stateText.setText(record.getMsg());
        // An isAllow of 1 picks float_grey_9 and any other value picks float_red. For example, a
        // record with isAllow 0 shows its msg in red. The colour id is found by name in the app's
        // resources.
        stateText.setTextColor(context.getResources().getColor(ResUtils.getColorId(context,
                record.getIsAllow() == 1 ? "float_grey_9" : "float_red")));
        return row;
    }
}
