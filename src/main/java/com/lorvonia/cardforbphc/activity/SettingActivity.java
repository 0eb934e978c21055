/*
 * Settings screen showing location and NFC status, a push-message switch and a logout action. Both
 * statuses and the switch image are re-read in onResume, so they reflect changes made in the
 * system settings that this screen's dialogs open. The message switch inverts a flag stored
 * through ConfigUtil, then resumes or stops Baidu push to match the new value. Logout posts a JSON
 * request built from the stored mobile and token, then clears local account data through
 * AccountUtil.exit and closes the screen. The server reply is handled later in an asynchronous
 * callback.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.ConfigUtil;
import com.lorvonia.cardforbphc.utils.account.SPUtil;
import com.lorvonia.cardforbphc.utils.check.CheckGpsStatus;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseNfcCardNoActivity implements View.OnClickListener{
    private LinearLayout mBack;
    private TextView mExit;
    private TextView mLocationText;
    private TextView mNfcText;
    private ImageView mMessage;
    private View locationSettingLayout;
    private View nfcSettingLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        mBack = (LinearLayout) findViewById(R.id.setting_back);
        mExit = (TextView) findViewById(R.id.setting_exit);
        // The logout label is shown only while AccountUtil reports a logged-in user.
        mExit.setVisibility(AccountUtil.isLogin(this) ? View.VISIBLE : View.GONE);
        locationSettingLayout = findViewById(R.id.setting_location_layout);
        mLocationText = (TextView) findViewById(R.id.setting_location_text);
        mMessage = (ImageView) findViewById(R.id.setting_message);
        mNfcText = (TextView) findViewById(R.id.setting_nfc_text);
        mMessage.setImageResource(ConfigUtil.getMessageSwitch(this) ? R.drawable.setting_btn_on : R.drawable.setting_btn_off);
        nfcSettingLayout =  findViewById(R.id.setting_nfc_layout);
        mBack.setOnClickListener(this);
        mExit.setOnClickListener(this);
        locationSettingLayout.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        nfcSettingLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate because the user may come back from system
        // settings after turning GPS or NFC on or off. The labels show the Chinese words for on
        // and off.
        if (CheckGpsStatus.isGpsOPen(this))
            mLocationText.setText("已开启");
        else
            mLocationText.setText("未开启");
        if(checkNfcEnable())
            mNfcText.setText("已开启");
        else
            mNfcText.setText("未开启");
        // This repeats the switch-image logic from initView, so the image also tracks a flag
        // changed while this screen was paused.
        mMessage.setImageResource(ConfigUtil.getMessageSwitch(this) ? R.drawable.setting_btn_on: R.drawable.setting_btn_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_location_layout:
                // Both title variants lead to the same location-source settings screen. Only the
                // prompt wording depends on whether GPS is on now. The negative listener is empty.
                AlertDialog dialogLocation=new AlertDialog(this).builder();
                dialogLocation.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                dialogLocation.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                if (CheckGpsStatus.isGpsOPen(this))
                    dialogLocation.setTitle("关闭定位功能，是否前往设置关闭定位功能?", null);
                else
                    dialogLocation.setTitle("未开启定位功能，是否前往设置开启定位服务？", null);
                dialogLocation.show();
                break;
            case R.id.setting_message:
                // The flag is read, inverted and written back, then read again to choose both the
                // image and the push call. Image and push state therefore follow the stored value,
                // not a local copy.
                ConfigUtil.putMessageSwitch(getApplicationContext(), !ConfigUtil.getMessageSwitch(getApplicationContext()));
                mMessage.setImageResource(ConfigUtil.getMessageSwitch(this) ? R.drawable.setting_btn_on: R.drawable.setting_btn_off);
                if (ConfigUtil.getMessageSwitch(this)) {
                    PushManager.resumeWork(getApplicationContext());
                } else {
                    PushManager.stopWork(getApplicationContext());
                }
                break;
            case R.id.setting_nfc_layout:
                // The NFC dialog opens the general system Settings screen (ACTION_SETTINGS), not
                // an NFC-specific page. The title only changes with the current NFC state.
                AlertDialog dialogNFC=new AlertDialog(this).builder();
                dialogNFC.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                });
                dialogNFC.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                if(checkNfcEnable())
                    dialogNFC.setTitle("关闭NFC功能,前往设置关闭NFC功能?",null);
                else
                    dialogNFC.setTitle("未开启 NFC 功能， 前往设置开启 NFC 功能 ？", null);
                dialogNFC.show();
                break;
            case R.id.setting_exit:
                exit();
                break;
            default:
                break;
        }
    }

    /**
     * logout builds its request body synchronously, so the mobile and token are read before
     * AccountUtil.exit runs. Only the network reply arrives after this method continues.
     */
    private void exit() {
        logout();
        AccountUtil.exit(getApplicationContext());
        mExit.setVisibility(View.GONE);
        finish();
    }

    /**
     * Produces {"head":{"trcd":"3020"},"body":{"MOBILE":m,"TOKEN":t}}. With org.json, putting a
     * null value removes the key, so a missing mobile or token leaves that field out.
     */
    private String getRequestJson() throws Exception {
        String MOBILE = AccountUtil.getMobile(getApplicationContext());
        JSONObject requestObject = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("trcd", "3020");
        JSONObject body = new JSONObject();
        body.put("MOBILE", MOBILE);
        String TOKEN = AccountUtil.getToken(getApplicationContext());
        body.put("TOKEN", TOKEN);
        requestObject.put("head", head);
        requestObject.put("body", body);
        return requestObject.toString();
    }

    /**
     * If building the body throws, the stack trace is printed and no request is sent. exit() still
     * clears local data and closes the screen.
     */
    private void logout() {
        StringEntity entity = null;
        try {
            String json = getRequestJson();
            entity = new StringEntityExt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entity != null) {
            // The same code string is passed as the post argument and as trcd in the head.
            CitizenCardRestClient.post(this, "3020", entity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    String s = response.toString();
                    DebugLog.d("devlog", s);
                    try {
                        JSONObject object = response.getJSONObject("body");
                        String RTN_CODE = object.getString("RTN_CODE");
                        String RTN_MSG = object.getString("RTN_MSG");
                        // These two return codes count as success: the message is toasted and both
                        // stored account entries are set to null. Any other code only toasts
                        // RTN_MSG. A reply without body, RTN_CODE or RTN_MSG throws JSONException,
                        // which is caught and printed.
                        if ("000000".equals(RTN_CODE) || "112031".equals(RTN_CODE)) {
                            showToastMessage(getApplicationContext(), RTN_MSG);
                            SPUtil.putString(getApplicationContext(), "Account", "logininfo", null);
                            SPUtil.putString(getApplicationContext(), "Account", "accountinfo", null);
                        } else {
                            showToastMessage(getApplicationContext(), RTN_MSG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }
}
