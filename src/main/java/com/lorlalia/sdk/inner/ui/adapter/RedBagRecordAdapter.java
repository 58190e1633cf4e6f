/*
 * Rows of the pay rewards: as the level rewards, showing the pay award.
 */
package com.lorlalia.sdk.inner.ui.adapter;

import android.content.Context;

import com.lorlalia.sdk.inner.data.RedBagItem;

import java.util.List;

public class RedBagRecordAdapter extends RedBagListAdapter {
    public RedBagRecordAdapter(Context context, List<RedBagItem> items) {
        super(context, items);
    }

    @Override
    protected String awardOf(RedBagItem item) {
        return item.getPayAward();
    }
}
