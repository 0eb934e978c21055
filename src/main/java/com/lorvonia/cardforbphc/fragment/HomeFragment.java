/*
 * Runs the home screen: an ad carousel that loops without end and moves on by itself every
 * AD_DELAY_TIME milliseconds, plus a set of shortcuts that open other screens. onCreate creates
 * the Handler and the image options and sends the news request, whose callback fills adBeanList
 * and raises adLoadCompleteTag. onViewCreated then binds the views and builds three placeholder
 * pages with matching dots. Each page selection maps the huge pager position back to an index from
 * 0 to 2, loads that news picture once the data has arrived, and highlights that dot. onResume and
 * onPause start and stop the repeating Runnable, and a finger drag pauses it; the recharge and
 * wallet shortcuts need a login and an account sync before a screen is chosen.
 */
package com.lorvonia.cardforbphc.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.BalanceActivity;
import com.lorvonia.cardforbphc.activity.BranActivity;
import com.lorvonia.cardforbphc.activity.CardBusinessGuideActivity;
import com.lorvonia.cardforbphc.activity.CardNewsDetailsActivity;
import com.lorvonia.cardforbphc.activity.CardNewsInfoActivity;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.activity.MyWalletBindedActivity;
import com.lorvonia.cardforbphc.activity.MyWalletUnBindActivity;
import com.lorvonia.cardforbphc.activity.PrePaymentActivity;
import com.lorvonia.cardforbphc.activity.PrePaymentRectActivity;
import com.lorvonia.cardforbphc.activity.RechargeActivity;
import com.lorvonia.cardforbphc.activity.ShareActivity;
import com.lorvonia.cardforbphc.activity.ShopStoresActivity;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.SyncUserInfoUtils;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.lorvonia.cardforbphc.widget.CustomLoadingPopupView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面
 */
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener, OnClickListener {
    //页面控件
    private ViewPager viewPager;                                //广告页面ViewPager
    private LinearLayout pointContainer;                        //整个广告页圆点容器
    private ImageView cardNewsImageView;                        //最新消息展示控件
    private ImageView checkBalanceImageView;                    //查询余额控件
    private ImageView home_life_rent_imageview;                 //缴纳公租房充值中心
    private ImageView home_life_water_imageview;                //水费缴纳
    private ImageView cardRechargeView;                        //充值控件
    private ImageView cardShopView;                              //商家
    private LinearLayout cardWalletImageView;                    //钱包控件
    private ImageView cardShareImageView;                        //分享控件
    private TextView cardForgetImageView;
    private TextView cardProgressImageView;
    private View mRootView;                                        //根视图
    /**
     * The three reusable page views; a pager position maps to one of them by taking it modulo this
     * list's size.
     */
    private List<ImageView> adViewList;                            //广告页列表
    /**
     * Dot views kept in the same order as adViewList, so dot i marks page index i.
     */
    private List<ImageView> pointViewList;                        //广告页圆点View集合
    /**
     * Filled only by the news response callback, in server order; index i supplies the picture and
     * click data for page index i.
     */
    private List<NewsBean> adBeanList = new ArrayList<NewsBean>();
    /**
     * Built once in onCreate and passed to every ImageLoader call.
     */
    private DisplayImageOptions options;
    //数据相关
    private int currentItem;                    //当前广告页索引
    /**
     * Raised by the news callback once NEWS_LIST is parsed; until then, picture loading and the
     * click extras are skipped.
     */
    private boolean adLoadCompleteTag;            //广告加载完成标识
    /**
     * Tells onPageScrollStateChanged whether a repeating post is already queued, so a release
     * after a drag does not queue a second loop.
     */
    private boolean isAdStart;                    //广告是否在自动滚动
    /**
     * Created in onCreate, so it already exists when onResume first starts the scroll.
     */
    private Handler handler;                    //处理器
    /**
     * Shared by the recharge and wallet taps; each tap stores its new popup here, and syncComplate
     * dismisses whatever this field holds.
     */
    private CustomLoadingPopupView loadingDialog = null;   //自定义进度条
    /**
     * Captured when the view is created and later used by the recharge dialog to send its
     * broadcast.
     */
    private Context mContext;
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private static final int AD_DELAY_TIME = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored on every view creation so the dialog callbacks reach a current Context.
        mContext = getActivity();
        // The root view is inflated once and reused when the fragment's view is created again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        // A reused root may still be attached to the previous container, and a View cannot be
        // added under a second parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    public void onResume() {
        super.onResume();
        // Each resume queues one delayed advance, and onPause removes it again.
        startAdScroll();
    }

    public void onPause() {
        super.onPause();
        stopAdScroll();
    }

    public void onStop() {
        super.onStop();
    }


    /***
     * 方法描述:停止图片滚动
     */
    public void stopAdScroll() {
        isAdStart = false;
        // Removes only pending posts of this Runnable, which ends the loop because each run
        // reposts itself.
        handler.removeCallbacks(runnable);
    }

    /***
     * 方法描述:启动图片滚动
     */
    public void startAdScroll() {
        isAdStart = true;
        // Earlier posts are not cleared here, so a second call without a stop in between would run
        // two loops and advance the pager twice as often.
        handler.postDelayed(runnable, AD_DELAY_TIME);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because setupView uses the pointContainer and viewPager it looks
        // up.
        initView();
        setupView();
    }

    /**
     * 方法描述:数据初始化
     */
    public void initDate() {
        // Made before the news request and before any start call, since every scroll method posts
        // to it.
        handler = new Handler();
        initOptions();
        // A failure while building or sending the request is only logged, and the carousel keeps
        // its placeholder pictures.
        try {
            getNewsInfoDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法描述:初始化图片加载option配置
     */
    public void initOptions() {
        // One placeholder drawable is shown while loading, for an empty URL and on failure;
        // RGB_565 uses two bytes per pixel instead of four, with no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_ad_picture)
                .showImageForEmptyUri(R.drawable.home_ad_picture)
                .showImageOnFail(R.drawable.home_ad_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void getNewsInfoDate() throws Exception {
        // The body is built as JSON text and wrapped in a StringEntityExt for the POST.
        String requestString = parseRequestJson();
        Log.e("requestString", "" + requestString);
        StringEntityExt entity = new StringEntityExt(requestString);
        CitizenCardRestClient.post(getActivity(), entity,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                        Log.e("news_list_response", "" + response);
                        try {
                            // getJSONObject throws when "body" is missing; the catch below then
                            // leaves adBeanList and the flag unchanged.
                            org.json.JSONObject objectBody = response.getJSONObject("body");
                            String RTN_CODE = null;
                            if (objectBody.has("RTN_CODE")) {
                                RTN_CODE = objectBody.getString("RTN_CODE");
                            }
                            // Any return code other than "000000", including a missing one, skips
                            // parsing, so the pages keep their placeholders.
                            if ("000000".equals(RTN_CODE)) {
                                JSONArray NEWS_LIST = null;
                                if (objectBody.has("NEWS_LIST")) {
                                    NEWS_LIST = objectBody.getJSONArray("NEWS_LIST");
                                }
                                if (NEWS_LIST != null) {
                                    // Cleared before refilling so a repeated response replaces the
                                    // list instead of appending duplicates.
                                    adBeanList.clear();
                                    for (int i = 0; i < NEWS_LIST.length(); i++) {
                                        org.json.JSONObject oj = NEWS_LIST.getJSONObject(i);
                                        NewsBean bean = new NewsBean();
                                        // Each field is read only if its key is present, otherwise
                                        // it stays null.
                                        bean.newsId = oj.has("NEWS_ID") ? oj.getString("NEWS_ID") : null;
                                        bean.newsTitle = oj.has("TITLE") ? oj.getString("TITLE") : null;
                                        bean.newsSummary = oj.has("SUMMARY") ? oj.getString("SUMMARY") : null;
                                        String downUrl = oj.has("PICTURE_URL") ? oj.getString("PICTURE_URL") : null;
                                        if(downUrl!=null){
                                            // The picture URL is URL-decoded, each "/\" sequence
                                            // becomes "//", and any literal "%0A" or "%0a" left
                                            // after decoding is removed.
                                            String decodedUrl=URLDecoder.decode(downUrl).replace("/\\","//").replace("%0A","").replace("%0a","");
                                            bean.newsImage=decodedUrl;
                                        }else{
                                            // An empty string instead of null lets loadAdImage
                                            // call replace safely and makes ImageLoader show the
                                            // empty-URI placeholder.
                                            bean.newsImage="";
                                        }
                                        bean.newsHyperLink = oj.has("HYPERLINK") ? oj.getString("HYPERLINK") : null;
                                        if (bean.newsHyperLink != null) {
                                            // Each "\/" sequence in the link is turned into "//".
                                            bean.newsHyperLink = bean.newsHyperLink.replace("\\/", "//");
                                        }
                                        adBeanList.add(bean);
                                    }
                                    // Raised whenever NEWS_LIST exists, even if it is empty;
                                    // loadAdImage then finds size 0 and loads nothing.
                                    adLoadCompleteTag = true;
                                }
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Produces {"head":{"trcd":"3015"},"body":{"ROWS":"3","PAGE":"0","IS_PUSHED":"1"}}, with every
     * value sent as a string.
     */
    public String parseRequestJson() throws JSONException{
        org.json.JSONObject jsonBody = new org.json.JSONObject();
        org.json.JSONObject jsonObjectBody = new org.json.JSONObject();
        // Three rows match the three pages in adArray; any extra item could never be shown, since
        // page indexes only reach 2.
        jsonObjectBody.put("ROWS", "3");
        jsonObjectBody.put("PAGE", "0");
        jsonObjectBody.put("IS_PUSHED", "1");
        org.json.JSONObject objectHead = new org.json.JSONObject();
        objectHead.put("trcd", "3015");
        jsonBody.put("head", objectHead);
        jsonBody.put("body", jsonObjectBody);
        return jsonBody.toString();
    }


    /**
     * 方法描述:获取对应的组件
     */
    public void initView() {
        viewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        pointContainer = (LinearLayout) mRootView.findViewById(R.id.point_container);
        //最新新闻
        cardNewsImageView = (ImageView) mRootView.findViewById(R.id.home_card_news_imageview);
        cardNewsImageView.setOnClickListener(this);
        //查询余额
        checkBalanceImageView = (ImageView) mRootView.findViewById(R.id.home_check_balance_imageview);
        checkBalanceImageView.setOnClickListener(this);
        //公租房充值中心
        home_life_rent_imageview=(ImageView)mRootView.findViewById(R.id.home_life_rent_imageview);
        home_life_rent_imageview.setOnClickListener(this);

        home_life_water_imageview=(ImageView)mRootView.findViewById(R.id.home_life_water_imageview);
        home_life_water_imageview.setOnClickListener(this);

        //充值控件
        cardRechargeView = (ImageView) mRootView.findViewById(R.id.home_card_reharge_imageview);
        cardRechargeView.setOnClickListener(this);
        //商家
        cardShopView = (ImageView) mRootView.findViewById(R.id.home_card_shop_imageview);
        cardShopView.setOnClickListener(this);
        //钱包控件
        cardWalletImageView = (LinearLayout) mRootView.findViewById(R.id.home_card_wallet_imageview);
        cardWalletImageView.setOnClickListener(this);
        //分享控件
        cardShareImageView = (ImageView) mRootView.findViewById(R.id.home_card_share_imageview);
        cardShareImageView.setOnClickListener(this);
        cardForgetImageView = (TextView) mRootView.findViewById(R.id.home_card_forget_imageview);
        cardForgetImageView.setOnClickListener(this);
        //业务办理流程说明
        cardProgressImageView = (TextView) mRootView.findViewById(R.id.home_card_progress_imageview);
        cardProgressImageView.setOnClickListener(this);
        //动态改变ViewPager滚动速度
        try {
            // ViewPager has no public setter for its scroller, so the private mScroller field is
            // swapped by reflection; if that fails, the catch keeps the default scroller and its
            // durations.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new LinearInterpolator());
            mScroller.set(viewPager, scroller);
            // The duration is set after the scroller is installed; until then mDuration is 0,
            // which would make a scroll jump at once.
            scroller.setmDuration(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //改变ViewPager滚动速度
    public class FixedSpeedScroller extends Scroller {
        /**
         * Holds the duration that replaces every duration ViewPager asks for.
         */
        private int mDuration = 0;
        public FixedSpeedScroller(Context context) {
            super(context);
        }
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        /**
         * Both startScroll overloads ignore the caller's duration and use mDuration, so swipes and
         * setCurrentItem animations all take the same time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

    /**
     * 方法描述:初始化组件
     */
    public void setupView() {
        // The reused root keeps its old dots when the view is created again, so they are removed
        // before new ones are added.
        pointContainer.removeAllViews();
        // The page count comes from the local drawable array, not from the news data, so there are
        // always three pages even before a response arrives.
        int adPageCount = adArray.length;
        adViewList = new ArrayList<ImageView>();
        for (int i = 0; i < adPageCount; i++) {
            //实例化图片控件
            ImageView imageView = new ImageView(getActivity());
            //设置图片控件宽高
            ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(viewPagerImageViewParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            //加载本地图片信息
            imageView.setBackgroundResource(adArray[i]);
            adViewList.add(imageView);
        }
        pointViewList = new ArrayList<ImageView>();
        for (int i = 0; i < adPageCount; i++) {
            ImageView imageView = new ImageView(getActivity());
            // Each dot is tagged with its index as a string.
            imageView.setTag("" + i);
            imageView.setBackgroundResource(R.drawable.home_ad_point_white);
            pointContainer.addView(imageView);
            pointViewList.add(imageView);
            // Layout params exist only after addView, which has the LinearLayout generate
            // LinearLayout.LayoutParams, so the cast must come after the add.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            if (i > 0) {
                // Every dot except the first gets an 8-pixel left gap; the value is raw pixels,
                // not dp.
                params.leftMargin = 8;
            }
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Starting in the middle of the huge count lets the user swipe both ways; 1073741823 % 3
        // is 0, so the first visible page is index 0.
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
    }

    /**
     * Loads the server picture for one page index, but only after the response was parsed and only
     * if the list has an entry at that index.
     */
    public void loadAdImage(int position){
        int adBeanSize=adBeanList.size();
        if(adBeanList!=null&&adLoadCompleteTag){
            if(adLoadCompleteTag&&adBeanSize > position){
                ImageView imageView = adViewList.get(position);
                NewsBean newsBean = adBeanList.get(position);
                // The newline escapes are stripped again before display, in either letter case.
                String str=newsBean.newsImage.replace("%0A","").replace("%0a","");
                Log.e("home_page_url",""+str);
                ImageLoader.getInstance().displayImage(str,imageView,options);
            }
        }
    }

    /**
     * 方法描述:设置圆点显示
     */
    public void setPointImage(int selectPosition) {
        // Paints the selected dot red and every other dot white, so exactly one dot is red
        // whenever selectPosition is in range.
        for (int i = 0; i < pointViewList.size(); i++) {
            if (selectPosition == i) {
                pointViewList.get(i).setBackgroundResource(R.drawable.home_ad_point_red);
            } else {
                pointViewList.get(i).setBackgroundResource(R.drawable.home_ad_point_white);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A finger drag pauses auto-scroll, and the release that starts settling resumes it.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            stopAdScroll();
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            // The check keeps a second repeating post from being queued when the loop is still
            // running.
            if (!isAdStart)
                startAdScroll();
        }
    }

    /**
     * Required by OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeping currentItem in step means the Runnable continues from a page the user swiped to,
        // rather than jumping back.
        currentItem = arg0;
        // Maps the pager position to a page index, for example position 1073741825 % 3 = 2.
        int position = currentItem % adViewList.size();
        if (position < 0) {
            position = adViewList.size() + currentItem;
        }
        // Pictures are requested on selection, so a response that arrives later shows up the next
        // time a page is selected.
        loadAdImage(position);
        setPointImage(position);
    }

    /**
     * Each run moves one page forward and reposts itself, so it repeats every AD_DELAY_TIME until
     * stopAdScroll removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            currentItem = currentItem + 1;
            // setCurrentItem animates through FixedSpeedScroller and triggers onPageSelected,
            // which loads the picture and moves the dot.
            viewPager.setCurrentItem(currentItem);
            handler.postDelayed(runnable, AD_DELAY_TIME);
        }
    };

    //模拟广告资源数据
    private int[] adArray = new int[]{
            R.drawable.home_ad_picture,
            R.drawable.home_ad_picture,
            R.drawable.home_ad_picture
    };

    /**
     * Serves one of the three shared ImageViews for every pager position, so the same view is
     * shown for many positions.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A count of Integer.MAX_VALUE makes the carousel feel endless in both directions.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so the key is matched by identity.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Same modulo mapping as onPageSelected: positions 0, 3, 6 all use view 0.
            int recycleViewIndex = position % adViewList.size();
            if (recycleViewIndex < 0) {
                recycleViewIndex = adViewList.size() + position;
            }
            ImageView imageView = adViewList.get(recycleViewIndex);
            // The shared view may still sit in the container for another position, so it is
            // detached before being added again to avoid a second-parent error.
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(imageView);
            }
            container.addView(imageView);
            // The listener is replaced each time the view is placed, keeping the position of its
            // latest placement; every such position maps to the same index.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断当前是否为空
                    if (adBeanList != null) {
                        // Auto-scroll is stopped before leaving the screen; onResume starts it
                        // again on return.
                        stopAdScroll();
                        int recycleViewIndex = position % adViewList.size();
                        if (recycleViewIndex < 0) {
                            recycleViewIndex = adViewList.size() + position;
                        }
                        Intent intentNewsDetailInfo = new Intent(getActivity(),
                                CardNewsDetailsActivity.class);
                        String newsId = "";
                        String newsTitle = "";
                        String newsImage = "";
                        int adBeanSize = adBeanList.size();
                        // Until the response has been parsed, or when the list is shorter than the
                        // index, the detail screen receives empty strings.
                        if (adLoadCompleteTag && adBeanSize > recycleViewIndex) {
                            NewsBean newsBean = adBeanList.get(recycleViewIndex);
                            newsId = newsBean.newsId;
                            newsTitle = newsBean.newsTitle;
                            newsImage = newsBean.newsImage;
                        }
                        // Extras are always sent, so the detail screen gets values even when no
                        // news was loaded.
                        intentNewsDetailInfo.putExtra("NEWS_ID", newsId);
                        intentNewsDetailInfo.putExtra("NEWS_TITLE", newsTitle);
                        intentNewsDetailInfo.putExtra("NEWS_IMAGE", newsImage);
                        startActivity(intentNewsDetailInfo);
                    }
                }
            });
            return imageView;
        }

        /**
         * Leaves the view attached; views are only detached when instantiateItem reuses them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * One parsed item from NEWS_LIST; any field may be null when its key was missing, except
     * newsImage, which is never null.
     */
    private class NewsBean {
        public String newsId;
        public String newsTitle;
        public String newsSummary;
        public String newsImage;
        public String newsHyperLink;
    }

    /**
     * 按钮点击事件处理
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; ids not listed fall through to the default and
        // do nothing.
        int viewId = view.getId();
        Context context = getActivity();
        Intent intent;
        switch (viewId) {
            case R.id.home_card_news_imageview:  //最新资讯
                intent = new Intent(context, CardNewsInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.home_check_balance_imageview: //查询余额
                Intent intentBalance = new Intent();
                intentBalance.putExtra("PAGE_KIND", "QUERY_BALANCE");
                intentBalance.setClass(context, BalanceActivity.class);
                startActivity(intentBalance);
                break;
            case R.id.home_life_rent_imageview:
                Intent intentRent=new Intent();
                intentRent.setClass(context,PrePaymentRectActivity.class);
                startActivity(intentRent);

                break;
            case R.id.home_life_water_imageview:
                Intent intentWater=new Intent();
                intentWater.setClass(context, PrePaymentActivity.class);
                startActivity(intentWater);
                break;
            case R.id.home_card_reharge_imageview:   //充值
                // Without a login, the tap opens LoginActivity instead of syncing the account.
                if (AccountUtil.isLogin(context)) {
                    try {
                        // A popup failure is only logged, so the account sync still starts.
                        loadingDialog = new CustomLoadingPopupView(context, "正在加载...");
                        loadingDialog.ShowPopupView();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The account is synced first so the binding flag checked below is current.
                    SyncUserInfoUtils.getAccountInfo(context, new SyncUserInfoUtils.SyncInfoCallBack() {
                        @Override
                        public void syncSuccess() {
                            // The callback may arrive after the fragment has left its activity;
                            // returning early avoids using a null activity.
                            if (getActivity() == null) {
                                return;
                            }
                            // Flag "0" shows a confirm dialog, "1" opens recharge, and any other
                            // value does nothing beyond closing the popup.
                            if ("0".equals(Gvariable.AccountBean.getBflag())) {
                                new AlertDialog(getActivity()).builder().setTitle("您还不是认证用户，不能使用钱包，前往“我->我的钱包->绑定公租卡”后升级为认证用户，马上认证？", null).setPositiveButton("确定", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        // Confirming sends a broadcast with this action through
                                        // mContext; the dialog cannot be cancelled, only confirmed
                                        // or declined.
                                        intent.setAction("HOME_ACTIVITY_CHANGE_TO_MYSELF");
                                        mContext.sendBroadcast(intent);
                                    }
                                }).setNegativeButton("放弃", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).setCancelable(false).show();
                            } else if ("1".equals(Gvariable.AccountBean.getBflag())) {
                                // Flag "1" opens RechargeActivity directly.
                                Intent intentRecharge = new Intent();
                                intentRecharge.setClass(context, RechargeActivity.class);
                                startActivity(intentRecharge);
                            }

                        }

                        @Override
                        public void syncComplate() {
                            // Dismisses the popup held in the shared field when the sync finishes.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Not logged in, so the login screen opens.
                    Intent intentToAccountLogin = new Intent(context, LoginActivity.class);
                    startActivity(intentToAccountLogin);
                }
                break;

            case R.id.home_card_shop_imageview:   //商家
                Intent intentShop = new Intent();
                intentShop.setClass(context,ShopStoresActivity.class);
                startActivity(intentShop);
                break;
            case R.id.home_card_share_imageview:     //分享
                Intent intentShare = new Intent(context, ShareActivity.class);

                startActivity(intentShare);
                break;
            case R.id.home_card_forget_imageview:
                Intent intentBran = new Intent(context, BranActivity.class);
                startActivity(intentBran);
                break;
            case R.id.home_card_progress_imageview:   //业务办理流程
                Intent intentCard = new Intent(context, CardBusinessGuideActivity.class);
                startActivity(intentCard);
                break;

            case R.id.home_card_wallet_imageview:  //钱包
                // Same login check, popup and account sync as the recharge case, followed by
                // different screens.
                if (AccountUtil.isLogin(context)) {
                    try {
                        loadingDialog = new CustomLoadingPopupView(context, "正在加载...");
                        loadingDialog.ShowPopupView();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    SyncUserInfoUtils.getAccountInfo(context, new SyncUserInfoUtils.SyncInfoCallBack() {
                        @Override
                        public void syncSuccess() {
                            if (getActivity() == null) {
                                return;
                            }
                            // Flag "0" opens the unbound wallet screen.
                            if ("0".equals(Gvariable.AccountBean.getBflag())) {
                                Intent intentMyWalletUnbind = new Intent(getActivity(), MyWalletUnBindActivity.class);
                                startActivity(intentMyWalletUnbind);
                            } else if ("1".equals(Gvariable.AccountBean.getBflag())) {
                                // Flag "1" needs a second query for the bind details before the
                                // bound wallet screen can open.
                                SyncUserInfoUtils.queryBindInfo(context, new SyncUserInfoUtils.QueryBindCardInfoCallBack() {
                                    @Override
                                    public void queryResult(String result) {
                                        // Same detached-fragment guard, because this result also
                                        // arrives later.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // Only the exact result "success" opens the bound wallet;
                                        // any other result text is shown to the user as a short
                                        // toast.
                                        if ("success".equals(result)) {
                                            Intent intentMyWallet = new Intent(getActivity(), MyWalletBindedActivity.class);
                                            getActivity().startActivity(intentMyWallet);
                                        } else {
                                            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        }

                        @Override
                        public void syncComplate() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });

                } else {
                    Intent intentToAccountLogin = new Intent(context, LoginActivity.class);
                    startActivity(intentToAccountLogin);
                }
                break;
            // Any other clicked view is ignored.
            default:
                break;
        }
    }
}
