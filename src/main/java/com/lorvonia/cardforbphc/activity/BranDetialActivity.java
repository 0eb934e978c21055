/*
 * Builds a detail screen for one branch passed in the launching intent. The branch's picture URL
 * is decoded and loaded into the icon, and a JSON request with transaction code "3007" and the
 * branch number is posted. A reply whose body RTN_CODE is "000000" is parsed into a
 * BranDetialBean, bound to the views, and the ViewAnimator is switched to its Success child; any
 * other outcome switches it to Failure. The stored bean backs the phone dialog, and the branch
 * number is forwarded to AroundBusActivity.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.bean.BranDetialBean;
import com.lorvonia.cardforbphc.bean.BranchBean;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.lorvonia.cardforbphc.widget.BransGridItemView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BranDetialActivity extends BaseNfcCardNoActivity implements View.OnClickListener {

    /**
     * Its children are selected by LoadDataState ordinal, so the layout's child order must match
     * the enum order: 0 Loading, 1 Success, 2 Failure.
     */
    private ViewAnimator mBranDetialSwitcher;
    private ImageView mIcon;
    private TextView mName;
    private TextView mAddress;
    private TextView mType;
    private TextView mWeekDay;
    private TextView mTimeAm;
    private TextView mTimePm;
    private TextView mTell;
    private ImageView mBus;
    private LinearLayout mBack;

    private DisplayImageOptions mOptions;

    /**
     * Sent as BRANCH_NO in the request and forwarded to AroundBusActivity.
     */
    private String mBranchNo;
    private String picUrl;

    /**
     * Only the ordinals are used, as child indices of mBranDetialSwitcher, so reordering the
     * constants changes which child is shown.
     */
    public enum LoadDataState {
        Loading,
        Success,
        Failure
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bran_detial);

        init();
    }
    /**
     * prepData must run first because loadBranDetial reads mBranchNo and picUrl, and initView must
     * run before the request so its callbacks find the views set.
     */
    private void init() {
        prepData();
        initView();
        loadData();
    }

    private void prepData() {
        // The same yellow drawable stands in while loading, for an empty URL and on failure;
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bran_list_item_icon_yellow)
                .showImageForEmptyUri(R.drawable.bran_list_item_icon_yellow)
                .showImageOnFail(R.drawable.bran_list_item_icon_yellow)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The intent must carry a BranchBean under "bean"; it is cast and dereferenced without a
        // null check.
        BranchBean bean = (BranchBean) getIntent().getSerializableExtra("bean");
        mBranchNo = bean.getNo();
        picUrl = bean.getPicurl();
        // If decoding throws, picUrl keeps the raw value from the line above; for example
        // "a%2Fb.png" becomes "a/b.png", and any '+' becomes a space.
        try {
            picUrl = URLDecoder.decode(bean.getPicurl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mBranDetialSwitcher = (ViewAnimator) findViewById(R.id.bran_detial_switcher);
        mIcon = (ImageView) findViewById(R.id.bran_detial_icon);
        mName  = (TextView) findViewById(R.id.bran_detial_name);
        mAddress = (TextView) findViewById(R.id.bran_detial_address);
        mType = (TextView) findViewById(R.id.bran_detial_type);
        mWeekDay = (TextView) findViewById(R.id.bran_detial_time_weekday);
        mTimeAm = (TextView) findViewById(R.id.bran_detial_time_am);
        mTimePm = (TextView) findViewById(R.id.bran_detial_time_pm);
        mTell = (TextView) findViewById(R.id.bran_detial_tell);
        mBus = (ImageView) findViewById(R.id.bran_detial_bus);
        mBack = (LinearLayout) findViewById(R.id.bran_detial_back);
        mBusiness = (LinearLayout) findViewById(R.id.brans_support_business);
        mTell.setOnClickListener(this);
        mBus.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void loadData() {
        loadBranDetial();
    }

    /**
     * Produces {"head":{"trcd":"3007"},"body":{"BRANCH_NO":<mBranchNo>}}.
     */
    private String getBranDetialJson() throws Exception {
        JSONObject requestObject = new JSONObject();

        JSONObject head = new JSONObject();
        head.put("trcd", "3007");

        JSONObject body = new JSONObject();
        body.put("BRANCH_NO", mBranchNo);

        requestObject.put("head", head);
        requestObject.put("body", body);
        return requestObject.toString();
    }

    private void loadBranDetial() {
        // The icon loads independently of the detail request, so it can appear even when the
        // request fails.
        ImageLoader.getInstance().displayImage(picUrl, mIcon, mOptions);

        StringEntity entity = null;
        try {
            String branDetialJson = getBranDetialJson();
            DebugLog.d("devlog", branDetialJson);
            entity = new StringEntityExt(branDetialJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If building the entity failed, no request is sent and the switcher stays on whatever
        // child it shows at start.
        if (entity != null) {
            CitizenCardRestClient.post(this, entity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    DebugLog.d("devlog", response.toString());
                    try {
                        JSONObject object = response.getJSONObject("body");
                        String RTN_CODE = object.getString("RTN_CODE");
                        // A missing body or RTN_CODE makes getString throw, which reaches the
                        // catch below and shows Failure, the same as a non-success code.
                        if ("000000".equals(RTN_CODE)) {
                            mBbranDetialBean = new BranDetialBean();

                            // A missing key here also throws JSONException, so one absent field
                            // fails the whole screen rather than leaving that field blank.
                            mBbranDetialBean.setBranchType(object.getString("BRANCH_TYPE") == null ? "" : object.getString("BRANCH_TYPE"));
                            mBbranDetialBean.setName(object.getString("BRANCH_NAME") == null ? "" : object.getString("BRANCH_NAME"));

                            // BUSINESS_TIME holds weekday, morning and afternoon parts separated by spaces
                            String time = object.getString("BUSINESS_TIME") == null ? "" : object.getString("BUSINESS_TIME");
                            // For "Mon-Fri 09:00-12:00 13:30-17:00" this gives three parts. With
                            // only two parts the PM text is empty. Double spaces yield empty
                            // elements, so "A  B" gives ["A","","B"].
                            String[] times = time.split(" ");
                            mBbranDetialBean.setTimeWeekDay(times.length >= 1 ? times[0] : "");
                            mBbranDetialBean.setTimeAm(times.length >= 2 ? times[1] : "");
                            mBbranDetialBean.setTimePm(times.length >= 3 ? times[2] : "");

                            mBbranDetialBean.setAddress(object.getString("ADDRESS") == null ? "" : object.getString("ADDRESS"));
                            mBbranDetialBean.setBusinessType(object.getString("BUSINESS_TYPE") == null ? "" : object.getString("BUSINESS_TYPE"));
                            mBbranDetialBean.setPhone(object.getString("CONTACT_PHONE") == null ? "" : object.getString("CONTACT_PHONE"));

                            bindData(mBbranDetialBean);
                            // Shows child 1; bindData must finish first so the Success view is
                            // already filled.
                            mBranDetialSwitcher.setDisplayedChild(LoadDataState.Success.ordinal());
                        } else {
                            mBranDetialSwitcher.setDisplayedChild(LoadDataState.Failure.ordinal());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mBranDetialSwitcher.setDisplayedChild(LoadDataState.Failure.ordinal());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Any HTTP or network error ends on the Failure child; the other onFailure
                    // overload routes here too.
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    mBranDetialSwitcher.setDisplayedChild(LoadDataState.Failure.ordinal());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A reply that is not JSON, such as an error page, fails the same way.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }

    /**
     * Stays null until a successful reply; call() relies on that to tell whether a phone number is
     * available.
     */
    private BranDetialBean mBbranDetialBean;

    protected void bindData(BranDetialBean bean) {
        mName.setText(bean.getName());
        mAddress.setText(bean.getAddress());
        mWeekDay.setText(bean.getTimeWeekDay());
        mTimeAm.setText(bean.getTimeAm());
        mTimePm.setText(bean.getTimePm());
        mTell.setText(bean.getPhone());
        // Only branch types "21", "22" and "23" set a label; any other value leaves mType with its
        // layout text.
        if ("21".equals(bean.getBranchType())) {
            mType.setText("自有网点");
        }

        if ("22".equals(bean.getBranchType())) {
            mType.setText("合作网点");
        }

        if ("23".equals(bean.getBranchType())) {
            mType.setText("自助网点");
        }
        String businessType = bean.getBusinessType();
        if (!TextUtils.isEmpty(businessType)) {
            // Trailing empty strings are dropped by split, so "a,b," gives two types, while "a,,b"
            // keeps an empty middle one.
            String[] types = businessType.split(",");
            if (types != null && types.length > 0) {
                // Each grid row shows up to three business types
                int totalLength = 0;
                // The row count is the ceiling of types.length / 3; for 7 types, 7 / 3 = 2 with
                // remainder 1, so 3 rows, the last being ("g", "", "").
                if (types.length % 3 == 0) {
                    totalLength = types.length / 3;
                } else {
                    totalLength = types.length / 3 + 1;
                }
                BransGridItemView item = null;
                for (int i = 0; i < totalLength; i++) {
                    item = new BransGridItemView(this);
                    String one = (i * 3 + 0 < types.length) ? types[i * 3 + 0] : "";
                    String two = (i * 3 + 1 < types.length) ? types[i * 3 + 1] : "";
                    String three = (i * 3 + 2 < types.length) ? types[i * 3 + 2] : "";
                    item.setMessage(one, two, three);
                    // Rows are appended without clearing mBusiness, so each call to bindData adds
                    // its rows after any already present.
                    mBusiness.addView(item);
                }
            }
        }
    }
    private LinearLayout mBusiness;
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.bran_detial_back :
                actFinish();
                break;
            case R.id.bran_detial_tell :
                call();
                break;
            case R.id.bran_detial_bus :
                around();
                break;
        }
    }

    private void call() {
        // The dialog needs a bean from a successful reply with a non-empty phone; before loading
        // finishes, or after a failure, only the toast appears.
        if (mBbranDetialBean != null && mBbranDetialBean.getPhone() != null && mBbranDetialBean.getPhone().length() > 0) {
            new AlertDialog(this).builder()
                    .setTitle(mBbranDetialBean.getPhone())
                    .setPositiveButton("呼叫", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // so the app needs the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mBbranDetialBean.getPhone()));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        } else {
            showToastMessage(getApplicationContext(), "电话号码为空");
        }
    }

    private void around() {
        // The branch number is forwarded even if the detail request failed, since it comes from
        // the intent, not from the reply.
        Intent intent = new Intent(getApplicationContext(), AroundBusActivity.class);
        intent.putExtra("BRANCH_NO", mBranchNo);
        startActivity(intent);
    }
}
