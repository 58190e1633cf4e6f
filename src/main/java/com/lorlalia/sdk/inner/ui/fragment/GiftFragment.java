/*
 * Shows a paged gift list fetched from ActivityService, plus a button that copies fixed text and
 * opens another app. onCreateView inflates the layout and finds the list. onViewCreated wires the
 * copy button, loads the first page into the shared gifts list, and only then attaches the adapter
 * and scroll listener. Later pages are appended to that same list when the last row scrolls into
 * view, and the list is handed to the adapter again.
 */
package com.lorlalia.sdk.inner.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalia.sdk.inner.data.GiftInfo;
import com.lorlalia.sdk.inner.data.PagingState;
import com.lorlalia.sdk.inner.log.Logger;
import com.lorlalia.sdk.inner.net.ApiResponse;
import com.lorlalia.sdk.inner.service.ActivityService;
import com.lorlalia.sdk.inner.ui.adapter.GiftAdapter;
import com.lorlalia.sdk.inner.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    //复制按钮
    private TextView copyText;
    //适配器
    private GiftAdapter adapter;
    //listView
    private ListView listView;
    //礼包内容列表
    private List<GiftInfo> gifts;
    //当前礼包
    private GiftInfo currentItem;
    //分页状态
    private PagingState paging;

    public GiftFragment() {
        // The list is created once and only appended to, so the first load and every
        // scroll-triggered load add to the same object the adapter holds.
        paging = new PagingState();
        gifts = new ArrayList<GiftInfo>();
    }

    /**
     * 加载礼品列表
     * */
    private void loadGifts() {
        // Requests the page the paging state points at. That page only advances after a fully
        // parsed response, so a failed parse leaves the same page to be requested again.
        ApiResponse ret = new ActivityService().getGiftList(paging.getCurrentPage());
        Logger.debug("GiftList resultData:" + ret);
        int before = gifts.size();
        try {
            int code = ret.state.getInt("code");
            int sum = ret.data.getInt("count");
            // Pages assume ten items each, rounded up. A count of 25 gives ceil(2.5) = 3 pages,
            // and a count of 0 gives 0 pages.
            paging.setTotalPages((int) Math.ceil(sum / 10.0));
            JSONArray lst = ret.data.getJSONArray("list");
            for (int i = 0; i < lst.length(); i++) {
                JSONObject jsonObject = lst.getJSONObject(i);
                currentItem = new GiftInfo();
                currentItem.setGiftId(jsonObject.getInt("gId"));
                currentItem.setGiftName(jsonObject.getString("giftName"));
                currentItem.setGiftDetail(jsonObject.getString("giftDetail"));
                gifts.add(currentItem);
            }
            // Reached only if every row parsed. A JSONException skips the advance and takes out
            // the rows this page added, so the retry does not add them twice.
            paging.nextPage();
        }catch (JSONException e){
            e.printStackTrace();
            gifts.subList(before, gifts.size()).clear();
        }
    }
    /**
     * 判断设备是否有微信
     * */
    private static boolean hasWechat(Context context) {
        // Scans every installed package for an exact name match. It returns false when the list is
        // null or has no match.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if(packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mm") )
                    return true;
            }
        }
        return false;
    }

    private void initList() {
        adapter = new GiftAdapter(getActivity(), gifts);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the adapter's last row. The totalItemCount > 0
                // check stops an empty list from triggering a load.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0){
                    // Loads another page only while the current page is below the total from the
                    // last response.
                    if(paging.getCurrentPage() < paging.getTotalPages()){
                        loadGifts();
                        adapter.setData(gifts);
                    }
                }
            }
        });
    }

    protected View findViewByName(View rootView, String name) {
        return rootView.findViewById(ResUtils.getId(this.getActivity(), name));
    }

    @Override
    public void onClick(View v) {
        if (v == copyText){
            // The fixed text goes on the clipboard before the launch attempt, so it is copied
            // whether or not the other app opens.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("simple text", "W-demogame"));
            if(hasWechat(getActivity())){
                // Explicit launcher intent for a named activity. FLAG_ACTIVITY_NEW_TASK starts it
                // in its own task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                getActivity().startActivity(intent);
            }
            else {
                Toast.makeText(getActivity(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResUtils.getLayoutId(this.getActivity(), "fragment_gift"), container, false);
        listView = (ListView) rootView.findViewById(ResUtils.getId(this.getActivity(), "lt_gift_list"));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        copyText = (TextView) findViewByName(view, "tv_copy");
        copyText.setOnClickListener(this);
        // The first page is fetched before initList, so the adapter is created over a list that
        // already holds page-one items.
        loadGifts();
        initList();
    }

}
