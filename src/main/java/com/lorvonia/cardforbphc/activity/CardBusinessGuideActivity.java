/*
 * Shows a pull-to-refresh list of card business guide titles and opens a detail screen when one is
 * tapped. The list (trcd 3047) and a single guide (trcd 3048) are fetched the same way. The
 * request JSON is built and its MD5 becomes a cache key in BphcDB. A network post is made only
 * when connected and the cached reply is missing or at least 30 minutes old; otherwise the cached
 * reply is parsed instead. List results go into beanList, which GuideAdapter reads directly, and a
 * ViewAnimator switches between loading, content and blank views by enum ordinal.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.CacheBean;
import com.lorvonia.cardforbphc.bean.GuideBean;
import com.lorvonia.cardforbphc.utils.database.BphcDB;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrClassicFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrDefaultHandler;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrFrameLayout;
import com.lorvonia.cardforbphc.widget.cube.viewsptr.PtrHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists guides; it handles its own back button click and its list row taps.
 */
public class CardBusinessGuideActivity extends BaseNfcCardNoActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ViewAnimator guideListSwitcher;
    private View backImageView;
    private ListView guideListView;
    /**
     * Page number sent as PAGE in the list request; because it is part of the request text it is
     * also part of the cache key, so each page value gets its own cache row.
     */
    private int currentPage;
    private GuideAdapter adapter;
    /**
     * Backing list for GuideAdapter and for row taps; the adapter reads it live, so each change
     * must be followed by notifyDataSetChanged before the list redraws.
     */
    private List<GuideBean> beanList;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Sent as ROWS, the number of guides asked for in one list request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Order must match the children of guide_message_switcher, since setDisplayedChild is given
     * the ordinal: Loading 0, Success 1, Failure 2, Blank 3.
     */
    private enum GuideListLoadState {
        Loading, Success, Failure, Blank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_business_guide);
        initView();
        // Called with true so the first load shows the Loading child; initView must run first
        // because loadData uses the switcher, list and adapter it creates.
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void initView() {
        guideListSwitcher = (ViewAnimator) findViewById(R.id.guide_message_switcher);
        beanList = new ArrayList<>();
        backImageView = findViewById(R.id.business_guide_top_back);
        backImageView.setOnClickListener(this);
        guideListView = (ListView) findViewById(R.id.business_guide_listview);
        guideListView.setOnItemClickListener(this);
        // beanList is created above before the adapter is attached, because getCount reads it as
        // soon as the list lays out.
        adapter = new GuideAdapter();
        guideListView.setAdapter(adapter);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.business_guide_drag_layout);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //重新加载数据
                try {
                    // refreshComplete follows in both the normal and the exception path, so the
                    // header closes once loadData returns or throws.
                    loadData(false);
                    mPtrFrame.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the default content check allows the pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setInterceptEventWhileWorking(true);
    }

    /**
     * Clears beanList, and tells the list so, before anything is fetched. Every later Blank check
     * therefore sees an empty list unless a callback has refilled it. showloading only controls
     * the initial Loading view; pull-to-refresh passes false.
     */
    private void loadData(boolean showloading) {
        if (showloading) {
            guideListSwitcher.setDisplayedChild(GuideListLoadState.Loading
                    .ordinal());
        }
        beanList.clear();
        adapter.notifyDataSetChanged();
        //获取缓存数据
        final BphcDB cacheDb = new BphcDB(this);
        String json = getGuideJson();
        // The key is the MD5 of the full request text, so any change in trcd, PAGE or ROWS
        // addresses a different cache row.
        final String cacheid = Str2MD5.MD5(json);
        if (TextUtils.isEmpty(json)) {
            Toast.makeText(this, "参数异常，请稍后重试", Toast.LENGTH_LONG).show();
        } else {
            CacheBean cacheBean = cacheDb.find(cacheid);
            Date now = new Date();
            // Fetches only when online and the cache is absent or stale, with 30 * 60 * 1000 =
            // 1,800,000 ms as the limit. A reply cached 29 minutes ago (1,740,000 ms) is still
            // used even when online, and when offline any cached reply is used whatever its age.
            if (isNetworkConnected(this) && (cacheBean == null || (now.getTime() - cacheBean.getCacheDate().getTime()) >= 30 * 60 * 1000)) {
                try {
                    StringEntity entity = new StringEntityExt(json);
                    if (entity != null) {
                        CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // The whole response, not just its body, is what gets cached; the
                                // cache branch below parses body out of it again, so the stored
                                // format must stay the full reply.
                                final String s = response.toString();
                                DebugLog.d("info", s);
                                try {
                                    JSONObject object = response.getJSONObject("body");
                                    String RTN_CODE = object.getString("RTN_CODE");
                                    String RTN_MSG = object.getString("RTN_MSG");
                                    // Only RTN_CODE 000000 counts as success; any other code shows
                                    // RTN_MSG instead of a list.
                                    if ("000000".equals(RTN_CODE)) {
                                        JSONArray array = null;
                                        if (object.has("NEWS_LIST")) {
                                            array = object.getJSONArray("NEWS_LIST");
                                        }
                                        // A success reply without NEWS_LIST is treated as bad data
                                        // and is not cached.
                                        if (array == null) {
                                            Toast.makeText(getApplicationContext(), "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                            if (beanList.size() <= 0) {
                                                guideListSwitcher.setDisplayedChild(GuideListLoadState.Blank.ordinal());
                                            }
                                        } else {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                // Each element becomes a GuideBean in reply order,
                                                // so row positions match array indexes.
                                                if (jsonObject != null) {
                                                    GuideBean bean = new GuideBean(jsonObject);
                                                    beanList.add(bean);
                                                }
                                            }
                                            //数据缓存保存
                                            if (cacheDb.find(cacheid) != null) {
                                                cacheDb.update(cacheid, s);
                                            } else {
                                                cacheDb.insert(cacheid, s);
                                            }
                                            adapter.notifyDataSetChanged();
                                            guideListSwitcher.setDisplayedChild(GuideListLoadState.Success.ordinal());
                                        }
                                    } else {
                                        showToastMessage(getApplicationContext(), RTN_MSG);
                                        if (beanList.size() <= 0) {
                                            guideListSwitcher.setDisplayedChild(GuideListLoadState.Blank.ordinal());
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Reached when the reply lacks body, RTN_CODE or RTN_MSG, or
                                    // when a NEWS_LIST element is not an object.
                                    e.printStackTrace();
                                    if (beanList.size() <= 0) {
                                        guideListSwitcher.setDisplayedChild(GuideListLoadState.Blank.ordinal());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                Toast.makeText(getApplicationContext(), "服务网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                if (beanList.size() <= 0) {
                                    guideListSwitcher.setDisplayedChild(GuideListLoadState.Blank.ordinal());
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // A reply that is not JSON, such as an error page, fails the same way.
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Catches failures in building the entity or starting the post, and shows the
                    // exception's own message.
                    Toast.makeText(CardBusinessGuideActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (beanList.size() <= 0) {
                        guideListSwitcher.setDisplayedChild(GuideListLoadState.Blank
                                .ordinal());
                    }
                }
            } else {
                // Offline with nothing cached leaves nothing to show, so Blank is shown directly.
                if (cacheBean == null) {
                    Toast.makeText(this, "服务网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                    guideListSwitcher.setDisplayedChild(GuideListLoadState.Blank.ordinal());
                } else {
                    try {
                        // Parses the stored full reply the same way as a live one, but does not
                        // write it back to the cache.
                        JSONObject cacheObject = new JSONObject(cacheBean.getCacheContent());
                        JSONObject object = cacheObject.getJSONObject("body");
                        String RTN_CODE = object.getString("RTN_CODE");
                        if ("000000".equals(RTN_CODE)) {
                            JSONArray array = null;
                            if (object.has("NEWS_LIST")) {
                                array = object.getJSONArray("NEWS_LIST");
                            }
                            if (array == null) {
                                Toast.makeText(getApplicationContext(), "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                if (beanList.size() <= 0) {
                                    guideListSwitcher.setDisplayedChild(GuideListLoadState.Blank.ordinal());
                                }
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    if (jsonObject != null) {
                                        GuideBean bean = new GuideBean(jsonObject);
                                        beanList.add(bean);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                guideListSwitcher.setDisplayedChild(GuideListLoadState.Success.ordinal());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (beanList.size() <= 0) {
                            guideListSwitcher.setDisplayedChild(GuideListLoadState.Blank.ordinal());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the list request. With currentPage 2 it carries head.trcd "3047" and body PAGE "2",
     * ROWS "10"; both numbers become strings by concatenation with "". A JSONException is only
     * logged, so the returned text may lack parts.
     */
    private String getGuideJson() {
        //组装上送报文
        JSONObject requestObject = new JSONObject();
        JSONObject head = new JSONObject();
        try {
            head.put("trcd", "3047");
            JSONObject body = new JSONObject();
            body.put("PAGE", "" + currentPage);
            body.put("ROWS", "" + PAGE_SIZE);
            requestObject.put("head", head);
            requestObject.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestObject.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes beanList directly, which works because the adapter maps positions one
        // to one onto beanList.
        GuideBean bean = beanList.get(i);
        if (bean != null) {
            //查看详情
            getGuideData(bean.getOPERATING_GUIDE_ID());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered here, and it closes the screen through actFinish.
        switch (view.getId()) {
            case R.id.business_guide_top_back:
                actFinish();
                break;
        }
    }

    /**
     * Reads beanList directly instead of keeping a copy, so it shows whatever the list held at the
     * last notifyDataSetChanged.
     */
    private class GuideAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beanList.size();
        }

        @Override
        public Object getItem(int i) {
            return beanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item ID; rows carry no stable ID.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Reuses recycled rows: a new row is inflated once and its TextView is kept in a
            // Holder tag, so later binds skip findViewById.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(CardBusinessGuideActivity.this).inflate(R.layout.listview_item_card_guide, null);
                holder.guideTextView = (TextView) convertView.findViewById(R.id.card_guide_item_text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each row shows only the guide's title.
            holder.guideTextView.setText(beanList.get(position).getOPERATETITLE());
            return convertView;
        }

        private class Holder {
            TextView guideTextView;
        }
    }

    /**
     * 获取op_guide数据
     *
     * @param guideid 当前操作项目guideid
     */
    private void getGuideData(final String guideid) {
        // Detail request with head.trcd 3048 and body.OPERATING_GUIDE_ID. It uses the same MD5
        // cache key and 30-minute rule as loadData, with its own row per guide ID because the
        // request text differs.
        JSONObject requestObject = new JSONObject();
        JSONObject head = new JSONObject();
        try {
            head.put("trcd", "3048");
            JSONObject body = new JSONObject();
            body.put("OPERATING_GUIDE_ID", guideid);
            requestObject.put("head", head);
            requestObject.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //获取缓存数据
        final BphcDB cacheDb = new BphcDB(this);
        String json = requestObject.toString();
        final String cacheid = Str2MD5.MD5(json);
        if (TextUtils.isEmpty(json)) {
            Toast.makeText(this, "参数异常，请稍后重试", Toast.LENGTH_LONG).show();
        } else {
            CacheBean cacheBean = cacheDb.find(cacheid);
            Date now = new Date();
            if (isNetworkConnected(this) && (cacheBean == null || (now.getTime() - cacheBean.getCacheDate().getTime()) >= 30 * 60 * 1000)) {
                try {
                    StringEntity entity = new StringEntityExt(json);
                    if (entity != null) {
                        // The dialog is shown only for a live fetch; every callback dismisses it,
                        // the text failure doing so by forwarding to the JSON failure handler.
                        showLoadingDialog(this);
                        CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                dismissLoadingDialog();
                                final String s = response.toString();
                                DebugLog.d("info", s);
                                try {
                                    JSONObject object = response.getJSONObject("body");
                                    String RTN_CODE = object.getString("RTN_CODE");
                                    String RTN_MSG = object.getString("RTN_MSG");
                                    if ("000000".equals(RTN_CODE)) {
                                        // The detail is built from the reply body itself, not from
                                        // a list element.
                                        GuideBean bean = new GuideBean(object);
                                        //数据缓存保存
                                        if (cacheDb.find(cacheid) != null) {
                                            cacheDb.update(cacheid, s);
                                        } else {
                                            cacheDb.insert(cacheid, s);
                                        }
                                        // The detail screen opens only after the reply is cached,
                                        // and receives the bean under the GUIDEBEAN key.
                                        Intent intent = new Intent(CardBusinessGuideActivity.this, CardGuideDetailActivity.class);
                                        intent.putExtra("GUIDEBEAN", bean);
                                        startActivity(intent);
                                    } else {
                                        showToastMessage(getApplicationContext(), RTN_MSG);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "服务网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                dismissLoadingDialog();
                                Toast.makeText(getApplicationContext(), "服务网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // The cast picks the JSONObject overload among the library's
                                // onFailure variants, where a bare null would be ambiguous; that
                                // handler then dismisses the dialog and shows the toast.
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors while creating the entity or starting the post are shown by their
                    // message.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Offline with no cached detail only shows a toast, and no screen opens.
                if (cacheBean == null) {
                    Toast.makeText(this, "服务网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // A cached reply opens the detail screen without a dialog and without
                        // refreshing the cache.
                        JSONObject cacheObject = new JSONObject(cacheBean.getCacheContent());
                        JSONObject object = cacheObject.getJSONObject("body");
                        String RTN_CODE = object.getString("RTN_CODE");
                        if ("000000".equals(RTN_CODE)) {
                            GuideBean bean = new GuideBean(object);
                            Intent intent = new Intent(this, CardGuideDetailActivity.class);
                            intent.putExtra("GUIDEBEAN", bean);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
