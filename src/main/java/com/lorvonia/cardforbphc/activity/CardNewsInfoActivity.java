/*
 * Lists news items in pages of ten and opens the detail screen for a tapped row. Every load,
 * whether the first, a pull-down or a scroll to the bottom, posts the same request for page 1 with
 * PAGE_SIZE times currentPage rows, then clears newsResultlist and refills it from the reply. As a
 * result the list always holds every row from the top. currentPage, newsTotal, dragType and
 * loadFinishTag are shared by the pull handler, the scroll listener and the response callbacks.
 * The scroll listener starts a bottom load only while loadFinishTag is true and more rows may
 * exist, and the callbacks set the flag again and add or remove the loading and complete footers.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrClassicFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrDefaultHandler;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardNewsInfoActivity extends BaseNfcCardNoActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Rows per page. A load for page n asks for n times this many rows.
     */
    private static final int PAGE_SIZE = 10;

    private ImageView backImageView;
    private NewsAdapter adapter;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView mNewsListView;
    private View listFootLoadingView;
    private View listFootCompleteView;

    /**
     * Backing list of the adapter and of onItemClick. Each successful load replaces its whole
     * contents.
     */
    private List<NewsBean> newsResultlist = new ArrayList<>();
    // 首次进入加载数据
    private boolean loadInitTag;
    // 加载完成标示
    private boolean loadFinishTag;
    // 加载当前页码
    private int currentPage;
    // 新闻总条数
    private int newsTotal;
    /**
     * Which gesture started the current load. It stays null until the first pull-down or bottom
     * load, and the response code then takes neither gesture branch.
     */
    private DragType dragType;
    private ListOnScrollListener scrollListener;

    private enum DragType {
        DRAG_TOP, DRAG_BOTTOM
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info);

        // Views are bound first because initDate adds a footer to the list and starts the first
        // load.
        initView();
        initDate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && loadInitTag) {
            // 界面第一次进入时数据未加载，需要提示进度对话框
            showLoadingDialog(this);
            loadInitTag = false;
        }
    }

    public void initView(){
        backImageView = (ImageView) findViewById(R.id.card_news_top_back);
        backImageView.setOnClickListener(this);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.card_info_news_drag_layout);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mNewsListView = (ListView) findViewById(R.id.card_info_news_listview);
        mNewsListView.setOnItemClickListener(this);
        // A pull-down restarts from the first page. It sets currentPage back to 1, removes both
        // footers and reloads, and the reply closes the header through refreshComplete.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                //process Pull to refresh
                try {
                    currentPage = 1;
                    dragType = DragType.DRAG_TOP;
                    // ListView.removeFooterView returns false for a view that is not attached, so
                    // both footers can be removed without checking which one is present.
                    if (mNewsListView.getFooterViewsCount() > 0) {
                        mNewsListView.removeFooterView(listFootLoadingView);
                        mNewsListView.removeFooterView(listFootCompleteView);
                    }
                    getNewsInfoDate(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the request cannot be built or posted, no callback will run, so the
                    // header is closed here.
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
            }
        });
        //设置下拉可以松开刷新
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mPtrFrame.setInterceptEventWhileWorking(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both footers are inflated once and reused; loads add and remove them as they start and
        // end.
        listFootLoadingView = inflater.inflate(R.layout.foot_news_list_loading, null);
        listFootCompleteView = inflater.inflate(R.layout.foot_news_list_complete, null);

        scrollListener = new ListOnScrollListener();
        mNewsListView.setOnScrollListener(scrollListener);
    }

    public void initDate(){
        try {
            newsTotal = 0;
            currentPage = 1;
            loadInitTag = true;
            // The loading footer shows under the empty list until the first reply. Older Android
            // versions need footers added before setAdapter, and setAdapter runs only when the
            // first reply succeeds.
            mNewsListView.addFooterView(listFootLoadingView);
            getNewsInfoDate(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String parseRequestJson() throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject bodyRequest = new JSONObject();
        // Always page 1 with a growing row count. For example, currentPage 3 sends ROWS "30" and
        // PAGE "1", so the reply carries rows 1 to 30 and replaces the list. The head carries trcd
        // 3015.
        bodyRequest.put("ROWS", "" + PAGE_SIZE*currentPage);
        bodyRequest.put("PAGE", "" + 1);
        bodyRequest.put("IS_PUSHED", "0");
        JSONObject headRequest = new JSONObject();
        headRequest.put("trcd", "3015");
        requestObject.put("head", headRequest);
        requestObject.put("body", bodyRequest);
        return requestObject.toString();
    }

    public void getNewsInfoDate(final boolean initTag) throws Exception {

        String requestString = parseRequestJson();
        Log.e("string",requestString);

        StringEntity entity = new StringEntityExt(requestString);

        // The callbacks run after this method has returned, and they write the shared paging
        // fields that the scroll listener reads on its next call.
        CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("info", response.toString());
                // The first-entry dialog closes as soon as any reply arrives, before the body is
                // checked.
                dismissLoadingDialog();
                try {
                    JSONObject bodyResult = response.getJSONObject("body");
                    String newsTotalText = "" + newsTotal;
                    if (bodyResult.has("TOTAL")) {
                        newsTotalText = bodyResult.getString("TOTAL");
                    }
                    // TOTAL is read before RTN_CODE is checked. If it is missing the count stays as
                    // it was (0 before any), so an error reply does not stop paging. A non-numeric
                    // value throws, and the catch below fails the load.
                    newsTotal = Integer.valueOf(newsTotalText);
                    Log.e("tag_request_ALLPAGES", "" + newsTotal);
                    String resultCode = null;
                    if (bodyResult.has("RTN_CODE")) {
                        resultCode = bodyResult.getString("RTN_CODE");
                    }
                    // Only 000000 counts as success; any other code, or a missing code, goes to
                    // the else branch below.
                    if("000000".equals(resultCode)){//操作成功
                        JSONArray newsList = null;
                        if (bodyResult.has("NEWS_LIST")) {
                            newsList = bodyResult.getJSONArray("NEWS_LIST");
                        }
                        // A success reply without NEWS_LIST leaves the list as it is. After a
                        // bottom load the footers are removed and scrolling may load again; after
                        // a pull-down the header closes. On the first load dragType is null, so
                        // neither branch runs and the loading footer stays.
                        if (newsList == null) {
                            if (DragType.DRAG_BOTTOM.equals(dragType)) {
                                // 上拉异常
                                if (mNewsListView.getFooterViewsCount() > 0) {
                                    mNewsListView.removeFooterView(listFootLoadingView);
                                    mNewsListView.removeFooterView(listFootCompleteView);
                                }
                                loadFinishTag = true;
                            } else if (DragType.DRAG_TOP.equals(dragType)) {
                                // 下拉异常
                                mPtrFrame.refreshComplete();
                            }
                        } else {//返回正常
                            // The reply holds every row from the top, so the list is replaced
                            // rather than appended to.
                            newsResultlist.clear();
                            for (int i = 0; i < newsList.length(); i++) {
                                JSONObject newsItemObject = newsList.getJSONObject(i);
                                NewsBean newsBean = new NewsBean();
                                newsBean.newsId = null;
                                if(newsItemObject.has("NEWS_ID")){
                                    newsBean.newsId = newsItemObject.getString("NEWS_ID");
                                }
                                newsBean.newsTitle = null;
                                if(newsItemObject.has("TITLE")){
                                    newsBean.newsTitle = newsItemObject.getString("TITLE");
                                }
                                // Summary and image default to empty strings rather than null,
                                // because getView passes the summary to Html.fromHtml and calls
                                // replace on the image URL.
                                newsBean.newsSummary = "";
                                if(newsItemObject.has("SUMMARY")){
                                    newsBean.newsSummary = newsItemObject.getString("SUMMARY");
                                }
                                String newsImageTemp = null;
                                if(newsItemObject.has("PICTURE_URL")){
                                    newsImageTemp = newsItemObject.getString("PICTURE_URL");
                                }
                                if(newsImageTemp!=null){
                                    // Percent-escapes are decoded, a slash followed by a backslash
                                    // becomes two slashes, and any literal %0a or %0A still left
                                    // is dropped. A malformed % escape makes decode throw, which
                                    // fails the whole load through the catch below.
                                    newsBean.newsImage = URLDecoder.decode(newsImageTemp).replace("/\\", "//").replace("%0a", "").replace("%0A", "");
                                }else {
                                    newsBean.newsImage = "";
                                }

                                newsBean.newsHyperLink = null;
                                if(newsItemObject.has("HYPERLINK")){
                                    newsBean.newsHyperLink = newsItemObject.getString("HYPERLINK");
                                }
                                if (newsBean.newsHyperLink != null) {
                                    newsBean.newsHyperLink = newsBean.newsHyperLink.replace("\\/", "/");
                                }
                                newsResultlist.add(newsBean);
                            }
                            // Lets the scroll listener start another bottom load once the list has
                            // been updated.
                            loadFinishTag = true;
                            // Only the first load that succeeds creates the adapter (after a failed
                            // first load, that is a pull-down, whose header it closes). Later loads
                            // reuse it and notify it of the change.
                            if (adapter == null) {
                                adapter = new NewsAdapter();
                                mNewsListView.setAdapter(adapter);
                                mPtrFrame.refreshComplete();
                                if (mNewsListView.getFooterViewsCount() > 0) {
                                    mNewsListView.removeFooterView(listFootLoadingView);
                                    mNewsListView.removeFooterView(listFootCompleteView);
                                }
                            } else {
                                if (DragType.DRAG_BOTTOM.equals(dragType)) {
                                    // 更新数据，显示上拉加载成功界面
                                    adapter.notifyDataSetChanged();
                                    if (mNewsListView.getFooterViewsCount() > 0) {
                                        mNewsListView.removeFooterView(listFootLoadingView);
                                        mNewsListView.removeFooterView(listFootCompleteView);
                                    }
                                } else if (DragType.DRAG_TOP.equals(dragType)) {
                                    adapter.notifyDataSetChanged();
                                    // 下拉刷新后返回事件
                                    mPtrFrame.refreshComplete();
                                    if (mNewsListView.getFooterViewsCount() > 0) {
                                        mNewsListView.removeFooterView(listFootLoadingView);
                                        mNewsListView.removeFooterView(listFootCompleteView);
                                    }
                                }
                            }
                        }
                    } else {
                        // An error code fails the load like a network error.
                        onFailure(statusCode, headers, null, bodyResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error fails the load as onFailure does. The list may have been
                    // cleared and partly refilled, so the adapter is told.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissLoadingDialog();
                loadInitTag = false;
                // A failed bottom load steps back a page and lets the next scroll to the end ask
                // for it again; its loading footer stays until then. A pull-down's header closes.
                if (DragType.DRAG_BOTTOM.equals(dragType)) {
                    currentPage--;
                    loadFinishTag = true;
                }
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A reply that is not JSON, such as an error page, fails the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows success and failure alike, so after any reply the first-entry
                // dialog is closed and will not be opened by a later focus change.
                dismissLoadingDialog();
                loadInitTag = false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.card_news_top_back://返回
                actFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions at or past the list size belong to footer rows, which are not news items and
        // open nothing.
        if(position<newsResultlist.size()){
            // The extra keys match what CardNewsDetailsActivity reads: the title, the id used for
            // its request and the image URL it displays.
            Intent intent = new Intent(this, CardNewsDetailsActivity.class);
            intent.putExtra("NEWS_TITLE", newsResultlist.get(position).newsTitle);
            intent.putExtra("NEWS_ID", newsResultlist.get(position).newsId);
            intent.putExtra("NEWS_IMAGE", newsResultlist.get(position).newsImage);
            startActivity(intent);
        }
    }

    /**
     * Decides at each scroll whether the list bottom is on screen, and then either starts the next
     * bottom load or shows the complete footer.
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener {

        public ListOnScrollListener() {
            super();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // The index one past the last visible row. It equals totalItemCount, which also counts
            // a footer, only when the very bottom of the list is on screen.
            int lastViewableItem = firstVisibleItem + visibleItemCount;

            // 滚动到底部且还有未加载的数据时，加载下一页
            if (currentPage * PAGE_SIZE <= newsTotal && lastViewableItem == totalItemCount
                    && loadFinishTag) {
                // The page is advanced before the request so that parseRequestJson asks for the
                // larger row count; onFailure steps it back.
                currentPage++;
                try {
                    dragType = DragType.DRAG_BOTTOM;
                    // Cleared so that further scroll events cannot start a second load before this
                    // one answers.
                    loadFinishTag = false;
                    // After a failed bottom load its loading footer is still there.
                    if (mNewsListView.getFooterViewsCount() == 0) {
                        mNewsListView.addFooterView(listFootLoadingView);
                    }
                    getNewsInfoDate(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentPage * PAGE_SIZE > newsTotal && lastViewableItem == totalItemCount
                    && loadFinishTag) {
                // 已到最后一页，显示加载完成
                if (mNewsListView.getFooterViewsCount() == 0) {
                    // Added only when no footer is present. A pull-down or the next bottom load
                    // removes it again.
                    mNewsListView.addFooterView(listFootCompleteView);
                }
            }
        }
    }

    /**
     * One parsed row of NEWS_LIST. The id, title and hyperlink may be null; the summary and image
     * are never null.
     */
    private class NewsBean {
        public String newsId;
        public String newsTitle;
        public String newsSummary;
        public String newsImage;
        public String newsHyperLink;
    }

    private class NewsAdapter extends BaseAdapter {

        /**
         * Same image options as the detail screen: the launcher icon while loading, for an empty
         * URI and on error, with memory and disk caching.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        public NewsAdapter() {
        }

        @Override
        public int getCount() {
            return newsResultlist.size();
        }

        @Override
        public Object getItem(int position) {
            return newsResultlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows carry no numeric id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row inflates the layout and keeps its three views in a
            // Holder set as the tag, and a reused row gets them back from that tag.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(CardNewsInfoActivity.this)
                        .inflate(R.layout.listview_item_card_news, null);
                holder.newsImage = (ImageView) convertView
                        .findViewById(R.id.item_card_news_image);
                holder.newsTitle = (TextView) convertView
                        .findViewById(R.id.item_card_news_title);
                holder.newsSummary = (TextView) convertView
                        .findViewById(R.id.item_card_news_summary);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            NewsBean bean = newsResultlist.get(position);
            // Encoded newlines are stripped again before loading. An empty URL shows the empty-URI
            // image from options.
            String newsImage = bean.newsImage.replace("%0A","").replace("%0a","");

            holder.newsTitle.setText(bean.newsTitle);
            // The summary may contain HTML, so it is rendered through fromHtml rather than set as
            // plain text.
            holder.newsSummary.setText(Html.fromHtml(bean.newsSummary));

            ImageLoader.getInstance().displayImage(newsImage, holder.newsImage, options);

            return convertView;
        }

        class Holder {
            private ImageView newsImage;
            private TextView newsTitle;
            private TextView newsSummary;
        }
    }
}
