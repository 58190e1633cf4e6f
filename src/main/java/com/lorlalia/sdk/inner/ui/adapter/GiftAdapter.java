/*
 * Rows of the gift list: the gift's name and detail, and a button that opens its code in
 * GiftDialog.
 */
package com.lorlalia.sdk.inner.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlalia.sdk.inner.data.GiftInfo;
import com.lorlalia.sdk.inner.ui.dialog.GiftDialog;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.List;

/**
 * Backs the rows with the list of GiftInfo held as given. Each row position is the same index in
 * that list, so the list must not be null.
 */
public class GiftAdapter extends BaseAdapter {
    private final Context context;
    private List<GiftInfo> gifts;

    public GiftAdapter(Context context, List<GiftInfo> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    /**
     * Swaps in the new list and calls notifyDataSetChanged so the list view asks again for the
     * count and the rows. Without the call it keeps drawing the old rows.
     */
    public void setData(List<GiftInfo> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every field is set again below. A new row is
        // inflated from the item_gift layout, looked up by name.
        View row = convertView != null ? convertView
                : View.inflate(context, ResUtils.getLayoutId(context, "item_gift"), null);
        final GiftInfo gift = gifts.get(position);
        ((TextView) row.findViewById(ResUtils.getId(context, "tv_gift_name"))).setText(gift.getGiftName());
        ((TextView) row.findViewById(ResUtils.getId(context, "tv_gift_detail"))).setText(gift.getGiftDetail());
        // The listener is set again on each bind, so a recycled row opens the gift now at this
        // position and not the one it showed before.
        row.findViewById(ResUtils.getId(context, "btn_gift_get")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GiftDialog(context, gift).show();
            }
        });
        return row;
    }
}
