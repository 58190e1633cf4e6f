/*
 * Amount tiles of the redeem grid; a tile shows activated while its item is selected (the grid
 * resets its children's selected state). The redeem button shows selected while a tile is.
 */
package com.lorlalia.sdk.inner.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorlalia.sdk.inner.model.BonusManager;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.List;

/**
 * The redeem button is updated from this adapter, so it must already exist when the adapter is
 * built.
 */
public class RedeemAdapter extends BaseAdapter {
    private final List<BonusManager> items;
    private final Activity activity;
    private final Button redeemButton;

    public RedeemAdapter(List<BonusManager> items, Activity activity, Button redeemButton) {
        this.items = items;
        this.activity = activity;
        this.redeemButton = redeemButton;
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

    /**
     * Every refresh also recomputes the button. It is selected when at least one item is selected,
     * and not selected when none is or the list is empty. For example, items flagged false, true,
     * false give a selected button.
     */
    @Override
    public void notifyDataSetChanged() {
        boolean anySelected = false;
        for (BonusManager item : items) {
            anySelected |= item.isSelected();
        }
        redeemButton.setSelected(anySelected);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item_redeem layout's root must be a TextView, because the row is cast to one whether
        // it is recycled or newly inflated.
        TextView tile = (TextView) (convertView != null ? convertView
                : View.inflate(activity, ResUtils.getLayoutId(activity, "item_redeem"), null));
        BonusManager item = items.get(position);
        tile.setText(item.getAmount() + "元");
        // Activated follows the item's selected flag on every bind, so a recycled tile drops the
        // look of the item it showed before.
        tile.setActivated(item.isSelected());
        return tile;
    }
}
