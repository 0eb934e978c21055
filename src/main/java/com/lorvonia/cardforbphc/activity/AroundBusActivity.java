/*
 * Fetches the bus points around a branch and shows them as a list, or a no-data text when there
 * are none. The branch number comes from the "BRANCH_NO" intent extra. It goes into a JSON request
 * with a "head" holding trcd and a "body" holding BRANCH_NO, which is posted through
 * CitizenCardRestClient. The response callbacks parse BUS_LIST into AroundBusBean items, fill the
 * adapter and let showTips choose which view is visible. loadInitTag links the first window focus,
 * which shows the loading dialog, to the callbacks, which clear the flag and dismiss the dialog.
 */
package com.lorvonia.cardforbphc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.adapter.BusListAdapter;
import com.lorvonia.cardforbphc.bean.AroundBusBean;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边车点列表界面
 */
public class AroundBusActivity extends BaseNfcCardNoActivity implements
        View.OnClickListener {

    // 返回
    private LinearLayout mBack;
    // 车点列表
    private ListView mBusList;
    // 列表适配器
    private BusListAdapter mBusListAdapter;
    // 车点列表内容
    private ArrayList<AroundBusBean> mBusBeans;
    // 无数据显示
    private TextView mAroundNoBus;
    // 网点编号
    private String mBranchNo;
    // 是否是界面开启
    private boolean loadInitTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_bus);
        init();
    }

    /**
     * The order matters because loadData's callbacks use mBranchNo, the views, mBusBeans and the
     * adapter. All of these must exist before the request is sent.
     */
    private void init() {
        prepData();
        initView();
        initData();
        loadData();
    }

    /**
     * The loading dialog is shown on the first focus gain, not in onCreate, and only while
     * loadInitTag is true. If a callback has already run and cleared the flag before focus
     * arrives, no dialog is shown at all.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (loadInitTag) {
                showLoadingDialog(AroundBusActivity.this);
                loadInitTag = false;
            }
        }
    }

    private void prepData() {
        // This is null when the extra is absent. org.json's put then stores no BRANCH_NO key in
        // the request body.
        mBranchNo = getIntent().getStringExtra("BRANCH_NO");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 返回
        mBack = (LinearLayout) findViewById(R.id.around_bus_back);
        // 车点列表
        mBusList = (ListView) findViewById(R.id.around_bus_list);
        // 无数据显示
        mAroundNoBus = (TextView) findViewById(R.id.around_no_bus);

        mBack.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // This flag is read once by onWindowFocusChanged and cleared by onFailure and onFinish.
        loadInitTag = true;
        // 初始化车点列表数据
        mBusBeans = new ArrayList<>();
        mBusListAdapter = new BusListAdapter(this);
    }


    /**
     * 组装请求数据
     */
    private String getAroundBusJson() throws Exception {
        // The built request has the shape {"head":{"trcd":"3008"},"body":{"BRANCH_NO":<branch>}}.
        // The key order in the output string is not fixed.
        JSONObject requestObject = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("trcd", "3008");
        JSONObject body = new JSONObject();
        body.put("BRANCH_NO", mBranchNo);
        requestObject.put("head", head);
        requestObject.put("body", body);
        return requestObject.toString();
    }

    /**
     * 联网获取数据
     */
    private void loadData() {
        // If building the JSON or the entity throws, entity stays null. No request is sent and
        // none of the callbacks below run.
        StringEntity entity = null;
        try {
            String jsonString = getAroundBusJson();
            DebugLog.d("sunzn", jsonString);
            entity = new StringEntityExt(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entity != null) {
            CitizenCardRestClient.post(AroundBusActivity.this, entity,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            // 关闭加载进度框
                            dismissLoadingDialog();
                            DebugLog.d("sunzn", response.toString());
                            try {
                                // The server reply is expected to hold a "body" with RTN_CODE and
                                // RTN_MSG. Only "000000" takes the list branch; any other code
                                // shows RTN_MSG in the no-data text. A missing key throws
                                // JSONException, which is caught below.
                                JSONObject body = response.getJSONObject("body");
                                String RTN_CODE = body.getString("RTN_CODE");
                                String RTN_MSG = body.getString("RTN_MSG");
                                if ("000000".equals(RTN_CODE)) {
                                    JSONArray infoArray = body.getJSONArray("BUS_LIST");
                                    // Each BUS_LIST entry becomes one bean appended to mBusBeans.
                                    // The adapter is given the whole list only after the loop
                                    // ends.
                                    for (int i = 0; i < infoArray.length(); i++) {
                                        JSONObject jsonObject = infoArray.getJSONObject(i);
                                        String BUS_NAME = "";
                                        // getString throws JSONException for a missing key. That
                                        // ends the loop and goes to the catch below.
                                        if (jsonObject.getString("BUS_NAME") == null) {
                                            BUS_NAME = "";
                                        } else {
                                            BUS_NAME = jsonObject.getString("BUS_NAME");
                                        }
                                        String BUS_INFO = "";
                                        if (jsonObject.getString("BUS_INFO") == null) {
                                            BUS_INFO = "";
                                        } else {
                                            BUS_INFO = jsonObject.getString("BUS_INFO");
                                        }
                                        String BUS_STATION = "";
                                        if (jsonObject.getString("BUS_STATION") == null) {
                                            BUS_STATION = "";
                                        } else {
                                            BUS_STATION = jsonObject.getString("BUS_STATION");
                                        }
                                        AroundBusBean aroundBusBean = new AroundBusBean(BUS_NAME, BUS_INFO, BUS_STATION);
                                        mBusBeans.add(aroundBusBean);
                                    }
                                    mBusListAdapter.setData(mBusBeans);
                                    mBusList.setAdapter(mBusListAdapter);
                                    // 显示提示信息
                                    showTips("");
                                } else {
                                    // 显示提示信息
                                    showTips(RTN_MSG);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An empty string leaves the no-data text as it was, so only the
                                // visibility switch takes effect.
                                showTips("");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            // 关闭加载进度框
                            dismissLoadingDialog();
                            // Clearing the flag here stops a later first focus from opening a
                            // dialog that nothing would dismiss.
                            loadInitTag = false;
                            showTips("");
                        }

                        @Override
                        public void onFinish() {
                            // onFinish follows both success and failure. Dismissing and clearing
                            // the flag here covers either path.
                            super.onFinish();
                            // 关闭加载进度框
                            dismissLoadingDialog();
                            loadInitTag = false;
                        }
                    });
        }
    }

    /**
     * 显示提示语
     */
    private void showTips(String results) {
        // The view is chosen by the bean count, not by the message. With 3 beans the list shows
        // and the text hides. With 0 beans and a message, the text is set and shown. With 0 beans
        // and "", the text keeps its old content but is still shown.
        Log.d("sunnz", "mBusBeans.size()=" + mBusBeans.size());
        if (mBusBeans.size() > 0) {
            Log.d("sunnz", "a");
            mAroundNoBus.setVisibility(View.GONE);
            mBusList.setVisibility(View.VISIBLE);
        } else {
            Log.d("sunnz", "b");
            if (!TextUtils.isEmpty(results)) {
                mAroundNoBus.setText(results);
            }
            mAroundNoBus.setVisibility(View.VISIBLE);
            mBusList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back row is registered in initView, so only that id finishes the activity.
        switch (v.getId()) {
            case R.id.around_bus_back:
                actFinish();
                break;
            default:
                break;
        }
    }
}
