/*
 * Shows one article channel as a plain list and opens a tapped article in WebViewActivity.
 * onCreate reads the channel id, title and index from the fragment arguments. BaseFragment then
 * inflates the layout and calls initView, which finds the list and sets the click handler, then
 * initData, which runs refreshData. refreshData posts an ART_LIST request for the saved user and
 * this channel. On an "ok" answer it replaces the list's adapter with the returned articles, whose
 * toString gives the row text.
 */
package com.zenreren.qmw.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenreren.qmw.R;
import com.zenreren.qmw.activity.web.WebViewActivity;
import com.zenreren.qmw.base.BaseFragment;
import com.zenreren.qmw.base.MyApplication;
import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.net.requst.ArtTypeRequestEntity;
import com.zenreren.qmw.net.requst.BaseRequestEntity;
import com.zenreren.qmw.net.response.ArtListResponse;
import com.zenreren.qmw.util.LogUtil;
import com.zenreren.qmw.util.PrefUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 一个文章频道的页面: 文章列表(ART_LIST), 点击进入阅读
 */
public class ZQContentFragment extends BaseFragment {

    private final String TAG = "ZQContentFragment";
    private String artTypeID;
    private String artTitle;
    private int fragmentIndex;
    private ListView artListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Whoever creates this fragment must supply these arguments; artTypeID goes into every
        // ART_LIST request, while artTitle and fragmentIndex are only logged.
        artTypeID = bundle.getString("artTypeID");
        artTitle = bundle.getString("artTitle");
        fragmentIndex = bundle.getInt("fragmentIndex");
    }

    @Override
    protected int getLayoutView() {
        return R.layout.fragment_zq_content;
    }

    @Override
    protected void initView(View view) {
        artListView = (ListView) view.findViewById(R.id.lv_art_list);
        artListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast matches the ArrayAdapter of DatasBean items that refreshData sets on
                // this list.
                ArtListResponse.DatasBean art = (ArtListResponse.DatasBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // WebViewActivity receives the article link under art_url and isLongPress set to
                // true.
                intent.putExtra("art_url", art.getArt_url());
                intent.putExtra("isLongPress", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        refreshData();
    }

    /**
     * 重新请求本频道的文章
     */
    public void refreshData() {
        // Before anyone has logged in, an empty string is sent as the user id.
        String userId = PrefUtil.getString(MyApplication.getAppContext(), "username", "");
        BaseRequestEntity requestEntity = new BaseRequestEntity();
        requestEntity.setPars(new ArtTypeRequestEntity(userId, artTypeID));
        LogUtil.d(TAG, "获取文章列表: " + fragmentIndex + " " + artTitle);
        // Every request goes to the one APP_LOG_URL endpoint: opttype picks the operation, and
        // jdata carries the BaseRequestEntity as JSON, here with pars holding the user id and
        // channel id.
        RequestParams params = new RequestParams(AppUrl.APP_LOG_URL);
        params.addBodyParameter("opttype", "ART_LIST");
        params.addBodyParameter("jdata", new Gson().toJson(requestEntity));
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ArtListResponse response = new Gson().fromJson(result, ArtListResponse.class);
                // The adapter is replaced only on an ok answer, so a failed or not-ok reply leaves
                // the old list in place. artListView stays null until initView runs, and
                // refreshData is public, so the list must be checked first.
                if (response != null && "ok".equals(response.getRet()) && artListView != null) {
                    artListView.setAdapter(new ArrayAdapter<>(artListView.getContext(), android.R.layout.simple_list_item_1, response.getDatas()));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d(TAG, "error = " + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
