/*
 * Stands in the red-bag tab when the activity can't be shown: reason 0, the game has not been
 * entered yet; reason 1, the role's server takes no part in the activity.
 */
package com.lorlalia.sdk.inner.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalia.sdk.inner.utils.ResUtils;

public class RedBagNoFragment extends Fragment {
    private static final String REASON = "reason";

    public static RedBagNoFragment newInstance(int reason) {
        RedBagNoFragment fragment = new RedBagNoFragment();
        Bundle args = new Bundle();
        args.putInt(REASON, reason);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResUtils.getLayoutId(getActivity(), "fragment_red_bag_no"), container, false);
        TextView tipText = (TextView) rootView.findViewById(ResUtils.getId(getActivity(), "tv_no_tip"));
        tipText.setText(getArguments().getInt(REASON) == 0 ? "请先进入游戏再参与红包活动" : "当前区服暂未开放红包活动");
        return rootView;
    }
}
