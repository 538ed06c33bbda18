/*
 * Shows the signed-in user's summary (avatar, name, code, earnings and counts) above a swipeable
 * pager with one tab per article channel. initView injects the views, wires the channel popup
 * button and, when the network is up, requests the channel list; that callback stores the
 * response, builds the pages and the MagicIndicator tab strip, and opens the server's chosen tab.
 * User data comes from loadUserData, which refreshRunnable calls from one second after onResume
 * until onPause or onDestroy cancels it, and which refreshSelectedFragment also calls. Both
 * requests post an opttype field and a Gson-serialized jdata field to the same URL and update the
 * screen in their xUtils callbacks.
 */
package com.zenreren.qmw.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenreren.qmw.R;
import com.zenreren.qmw.adapter.ArtTypeAdapter;
import com.zenreren.qmw.adapter.ChannelPagerAdapter;
import com.zenreren.qmw.activity.main.MainActivity;
import com.zenreren.qmw.listener.OnRecyclerItemClickListener;
import com.zenreren.qmw.base.BaseFragment;
import com.zenreren.qmw.base.MyApplication;
import com.zenreren.qmw.util.AppUtils;
import com.zenreren.qmw.util.ConnectivityUtil;
import com.zenreren.qmw.util.LogUtil;
import com.zenreren.qmw.util.PrefUtil;
import com.zenreren.qmw.net.AppUrl;
import com.zenreren.qmw.net.requst.ArtTypeRequestEntity;
import com.zenreren.qmw.net.requst.BaseRequestEntity;
import com.zenreren.qmw.net.requst.UserDataRequest;
import com.zenreren.qmw.net.response.ArtTypeResponse;
import com.zenreren.qmw.net.response.UserDataResponse;
import com.zenreren.qmw.widget.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import org.xutils.http.RequestParams;

/**
 * Screen with the user summary header and one pager page per article channel. The header is
 * refreshed on resume and then every 10 minutes. The channel tabs are built once per view from the
 * channel list the server returns.
 */
public class ZQFragment extends BaseFragment {

    private final String TAG = "ZQFragment";
    /**
     * Set in onAttach and used later by the channel popup, the Glide avatar load and the tab
     * navigator.
     */
    private Context mContext;
    private Activity mActivity;
    private ViewPager mViewPager;
    /**
     * Stays null until setupTabs runs, so refreshSelectedFragment checks it before touching the
     * pages.
     */
    private ChannelPagerAdapter pagerAdapter;

    /**
     * These header fields are filled by x.view().inject in initView, not by findViewById, and only
     * loadUserData's callback writes their text.
     */
    @ViewInject(R.id.tv_user_today_money)
    private TextView todayMoney;
    @ViewInject(R.id.image_user_header)
    private ImageView headerImage;
    @ViewInject(R.id.tv_user_name)
    private TextView userName;
    @ViewInject(R.id.tv_user_code)
    private TextView userCode;
    @ViewInject(R.id.tv_user_account_balance)//累计余额
            private TextView accountBalance;
    @ViewInject(R.id.tv_user_apprentice_num)//累计个数
            private TextView apprenticeNum;
    @ViewInject(R.id.tv_user_today_apprentice_num)//今个个数
            private TextView todayApprenticeNum;

    private MagicIndicator magicIndicator;//装载不同频道的控件

    private ImageView popSelectImage;//频道选择框

    private ImageView importArtImage;//快速导入文章

    private TextView toolbarTitle;

    /**
     * Tab titles in channel order; the navigator adapter reads them by index, so entry i must
     * match pager page i.
     */
    List<String> titleList = new ArrayList<>();

    /**
     * Written only by refreshSelectedFragment and used only in its log line.
     */
    private int selectedFragmentPos = 0;

    /**
     * Null until the channel request returns; showChannelPopup shows a toast instead of a grid
     * while it is null or empty.
     */
    private ArtTypeResponse artTypeResponse = null;

    /**
     * Reloads the header, then asks the adapter for the page at the pager's current position and
     * calls refreshData on it. The cast holds because setupTabs fills the adapter with
     * ZQContentFragment instances only.
     */
    public void refreshSelectedFragment() {
        loadUserData();
        if (pagerAdapter != null) {
            selectedFragmentPos = mViewPager.getCurrentItem();
            LogUtil.d(TAG, "selectFragmentPos = " + selectedFragmentPos);
            ZQContentFragment currentFragment = (ZQContentFragment) pagerAdapter.getItem(selectedFragmentPos);
            currentFragment.refreshData();
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this fragment, and
     * refreshRunnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself after 600000 ms (10 minutes), so each load schedules the next. The chain
     * stops only when removeCallbacks runs in onPause or onDestroy.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadUserData();
            handler.postDelayed(this, 600000);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) context;
    }


    @Override
    protected int getLayoutView() {
        return R.layout.fragment_zq_layout;
    }

    @Override
    protected void initView(View view) {
        // Must run before any header field is used, because loadUserData's callback writes to
        // them.
        x.view().inject(this, view);
        popSelectImage = (ImageView) view.findViewById(R.id.image_pop_select_art_channel);
        toolbarTitle = (TextView) view.findViewById(R.id.tv_tool_bar_title);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        importArtImage = (ImageView) view.findViewById(R.id.image_user_import_art);
        toolbarTitle.setText("趣美文");
        //点击不同频道、并让ViewPager跳转到点击的位置
        popSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext is null only if the fragment was never attached.
                if (mContext != null) {
                    showChannelPopup(mContext);
                } else {
                    AppUtils.showToast("获取数据异常，请重新启动APP");
                }
            }
        });

        // With no network at this point the channel list is not requested, and nothing here
        // retries, so this view gets no tabs.
        if (ConnectivityUtil.isNetworkAvailable()) {
            loadArtTypes();
        }
    }

    /**
     * Builds a four-column grid of channels in a full-width popup under the tab strip. The window
     * is shown before the data check, so with no channel data it opens empty and the toast appears
     * as well.
     */
    private void showChannelPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_zq_pop_load_more_type, null);
        RecyclerView popListView = (RecyclerView) contentView.findViewById(R.id.rv_pop_listview);
        popListView.setLayoutManager(new GridLayoutManager(context, 4));
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        // A background drawable together with setFocusable(true) lets a touch outside the window
        // or the back key dismiss it.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.base_bg));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(magicIndicator, 0, 0);
        if (artTypeResponse != null && artTypeResponse.getDatas().size() > 0) {
            ArtTypeAdapter popPagerAdapter = new ArtTypeAdapter(context, artTypeResponse.getDatas());
            popListView.setAdapter(popPagerAdapter);
            popPagerAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // The grid position equals the index in getDatas(), which is also the tab and
                    // page index, since setupTabs builds them in the same order.
                    LogUtil.d(TAG, "onRecylerViewClickListener: 点击了" + artTypeResponse.getDatas().get(position).getArt_typename());
                    popupWindow.dismiss();
                    // Scrolling to the position with zero offset and then selecting it moves the
                    // tab highlight at once; the smooth pager scroll that follows also reports to
                    // the indicator through the ViewPagerHelper binding.
                    magicIndicator.onPageScrolled(position, 0, 0);
                    magicIndicator.onPageSelected(position);
                    mViewPager.setCurrentItem(position, true);
                }
            });
        } else {
            AppUtils.showToast("获取文章分类失败");
        }

    }

    private void loadUserData() {
        // Reads the user id stored under "username"; when nothing is stored the default empty
        // string is sent.
        String userId = PrefUtil.getString(MyApplication.getAppContext(), "username", "");
        UserDataRequest dataRequest = new UserDataRequest(userId);
        BaseRequestEntity requestEntity = new BaseRequestEntity();
        requestEntity.setApp_id("YOUR_APP_ID");
        requestEntity.setApp_token("YOUR_APP_TOKEN");
        requestEntity.setPars(dataRequest);
        requestEntity.setVersion("1.0");
        // The whole entity becomes one JSON string sent as the jdata form field. The log line
        // prints it in URL form, but the request is a POST with body parameters.
        String postStr = new Gson().toJson(requestEntity);
        LogUtil.d(TAG, "获取用户数据:" + AppUrl.APP_LOG_URL + "?opttype=INF_TOP" + "&jdata=" + postStr);
        RequestParams params = new RequestParams(AppUrl.APP_LOG_URL);
        params.addBodyParameter("opttype", "INF_TOP");
        params.addBodyParameter("jdata", postStr);
        params.addHeader("appsign", "YOUR_APP_SIGN");
        // Connect timeout of 10000 ms; on failure onError only logs, so the header keeps its
        // previous values.
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.d(TAG, "获取用户失败 error = " + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {

            }

            @Override
            public void onFinished() {

            }

            // Parses the body into UserDataResponse and fills the header only when ret is "ok". A
            // non-ok reply shows the server's return_msg in a toast, and a null parse result, as
            // from an empty body, changes nothing.
            public void handleResponse(String result) {
                LogUtil.log("获取用户成功: result = " + result);
                UserDataResponse response = new Gson().fromJson(result, new TypeToken<UserDataResponse>() {
                }.getType());
                if (response != null) {
                    if (response.getRet().equals("ok")) {
                        // Loads the avatar URL as a Bitmap, with the default icon shown while
                        // loading and on failure.
                        Glide.with(mContext).load(response.getDatas().getUserInfo().getHeadurl()).asBitmap()
                                .placeholder(R.drawable.ico_user_img_load_default).error(R.drawable.ico_user_img_load_default)
                                .into(new BitmapImageViewTarget(headerImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        //创建RoundedBitmapDrawable
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        //设置圆角弧度为图片宽的一半
                                        circularBitmapDrawable.setCircular(true);
                                        // Sets the circular drawable directly on the view instead
                                        // of passing the bitmap to super, so the round version is
                                        // what appears.
                                        headerImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                        userCode.setText("编号 : " + response.getDatas().getUserInfo().getUsercode());
                        userName.setText("" + response.getDatas().getUserInfo().getUsername());
                        todayMoney.setText("" + response.getDatas().getUserInfo().getTodayaccount());
                        accountBalance.setText("" + response.getDatas().getUserInfo().getAccount());
                        apprenticeNum.setText("" + response.getDatas().getUserInfo().getSubqty());
                        todayApprenticeNum.setText("" + response.getDatas().getUserInfo().getTodaysubqty());
                    } else {
                        AppUtils.showToast("获取用户信息失败 " + response.getReturn_msg());
                    }
                }

            }
        });
    }

    private void loadArtTypes() {
        String userId = PrefUtil.getString(MyApplication.getAppContext(), "username", "");
        ArtTypeRequestEntity artTypeRequestEntity = new ArtTypeRequestEntity(userId);
        // No app id, token or version is set here and no appsign header is added, so jdata carries
        // pars plus whatever BaseRequestEntity holds by default.
        BaseRequestEntity requestEntity = new BaseRequestEntity();
        requestEntity.setPars(artTypeRequestEntity);
        String postString = new Gson().toJson(requestEntity);
        LogUtil.d(TAG, "获取文章分类:" + AppUrl.APP_LOG_URL + "?opttype=ART_TYPE&jdata=" + postString);
        RequestParams params = new RequestParams(AppUrl.APP_LOG_URL);
        params.addBodyParameter("opttype", "ART_TYPE");
        params.addBodyParameter("jdata", postString);
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleResponse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failure is only logged; no tabs are built, and the channel popup later shows
                // its toast.
                LogUtil.d(TAG, "error = " + throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {

            }

            @Override
            public void onFinished() {

            }

            public void handleResponse(String result) {
                LogUtil.d(TAG, "result = " + result);
                // Kept in the field so the channel popup can reuse the list later. Gson returns null
                // for an empty body, so no tabs are built in that case.
                artTypeResponse = new Gson().fromJson(result, new TypeToken<ArtTypeResponse>() {
                }.getType());
                // Tabs are built only when the parse succeeded and ret is "ok".
                if (artTypeResponse != null && artTypeResponse.getRet().equals("ok")) {
                    setupTabs(artTypeResponse);
                }
            }
        });

    }

    /**
     * Builds one page per channel, gives the pager a fresh adapter, attaches a new tab navigator
     * and selects the server's preferred page.
     */
    private void setupTabs(ArtTypeResponse artTypeResponse) {
        List<Fragment> fragmentList = new ArrayList<>();
        ZQContentFragment mFragmentContent;
        // A view created again builds the tabs again, so the titles of the last build go first.
        titleList.clear();
        for (int i = 0; i < artTypeResponse.getDatas().size(); i++) {
            ArtTypeResponse.DatasBean bean = artTypeResponse.getDatas().get(i);
            // Each page gets its channel id, name and index as arguments; for example the third
            // channel gets fragmentIndex 2.
            mFragmentContent = new ZQContentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("artTypeID", bean.getArt_typeid());
            bundle.putString("artTitle", bean.getArt_typename());
            bundle.putInt("fragmentIndex", i);
            mFragmentContent.setArguments(bundle);
            fragmentList.add(mFragmentContent);
            titleList.add(artTypeResponse.getDatas().get(i).getArt_typename());
        }
        // The child fragment manager nests the channel pages under this fragment.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), fragmentList, artTypeResponse.getDatas());
        mViewPager.setAdapter(pagerAdapter);
        // The navigator adapter reads titleList live, so its count and labels follow the list
        // filled above.
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                LogUtil.d(TAG, "mTitleDataList.size = " + titleList.size());
                return titleList != null ? titleList.size() : 0;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab title fades between grey and the accent colour as it is selected, and a
                // tap moves the pager to that tab's index.
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#777777"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#D95955"));
                simplePagerTitleView.setText(titleList.get(index));
                simplePagerTitleView.setPadding(30, 0, 30, 0);
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_WRAP_CONTENT makes the underline as wide as the title text, and 5.0f sets
                // its height.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(5.0f);
                indicator.setColors(Color.parseColor("#D95955"));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // The binding forwards pager scroll and selection events to the indicator, so the tabs
        // follow swipes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        LogUtil.d(TAG, "服务器选中位置: " + artTypeResponse.getDisplayindex());
        // -1 means no preferred channel; otherwise, for example, 2 opens the third channel.
        // onPageSelected is called directly because setCurrentItem on the page already shown, such
        // as 0, fires no selection event, and the tab would stay unhighlighted.
        if (artTypeResponse.getDisplayindex() != -1) {
            mViewPager.setCurrentItem(artTypeResponse.getDisplayindex());
            magicIndicator.onPageSelected(artTypeResponse.getDisplayindex());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "请求用户数据--onPause");
        // Cancels the pending refresh so no user data requests run while the fragment is paused.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "请求用户数据--onResume");
        // The first refresh comes one second after resuming, then every 10 minutes. Since onPause
        // removes the callback, each resume starts a single chain.
        handler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "请求用户数据--onDestroy");
        // Removes the pending refresh and releases the handler when the fragment goes away. The
        // view alone can be created again and resumed, and onResume posts on this handler.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
            handler = null;
        }
    }
}
