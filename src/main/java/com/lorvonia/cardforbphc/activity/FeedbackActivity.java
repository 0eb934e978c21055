/*
 * Lets a signed-in user send a free-text suggestion to the server. submit first checks login
 * through AccountUtil. When the user is not logged in, it shows a dialog whose confirm button
 * opens LoginActivity. Otherwise it rejects blank input, builds the request with getRequestJson
 * and posts it through CitizenCardRestClient. A valid server reply toasts its RTN_MSG, and only an
 * RTN_CODE of "000000" clears the input box.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.device.DeviceUtil;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseNfcCardNoActivity implements View.OnClickListener {

    // 返回
    private LinearLayout mBack;

    // 提交
    private TextView mSubmit;

    // 说明
    private EditText mSuggestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {

        mBack = (LinearLayout)findViewById(R.id.feedback_back);
        mSubmit = (TextView)findViewById(R.id.feedback_submit);
        mSuggestion = (EditText)findViewById(R.id.feedback_suggestion);

        // Only these two views get this listener, so onClick receives no other ids.
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.feedback_back:
                actFinish();
                break;
            case R.id.feedback_submit:
                submit();
                break;
            default:
                break;
        }
    }


    /**
     * Fills the body with the app version code and name from DeviceUtil, the phone and token from
     * AccountUtil, and Build.MODEL and Build.BRAND. BUSINESSTYPE "01" and CLIENT_OS "Android" are
     * fixed, and the head carries trcd "3014".
     */
    public String getRequestJson(String SUGGESTION) throws JSONException {

        //获取版本号
        String VERSION_CODE = DeviceUtil.getVersionCode(getApplicationContext());
        //获取手机号
        String MOBILE = AccountUtil.getMobile(getApplicationContext());
        //获取token
        String TOKEN = AccountUtil.getToken(getApplicationContext());
        //获取手机型号
        String DEVICE_MODEL = android.os.Build.MODEL;
        //获取版本名称
        String OS_VERSION = DeviceUtil.getVersionName(this);

        String DEVICE_BRAND = android.os.Build.BRAND; // 手机品牌


        JSONObject requestObject = new JSONObject();

        // 数据域报文头
        JSONObject head = new JSONObject();
        head.put("trcd", "3014");

        // 数据域报文体
        JSONObject body = new JSONObject();
        body.put("DEVICE_MODEL", DEVICE_MODEL);
        body.put("BUSINESSTYPE", "01");
        body.put("OS_VERSION", OS_VERSION);
        body.put("MOBILE", MOBILE);
        body.put("VERSION_CODE", VERSION_CODE);
        body.put("DEVICE_BRAND", DEVICE_BRAND);
        body.put("SUGGESTION", SUGGESTION);
        body.put("CLIENT_OS", "Android");
        body.put("TOKEN", TOKEN);

        requestObject.put("head", head);
        requestObject.put("body", body);

        return requestObject.toString();
    }

    private void submit() {

        // Login is checked before the text is read, so a logged-out user's typed suggestion stays
        // in the box while they go to log in.
        boolean islogin = AccountUtil.isLogin(getApplicationContext());

        if (!islogin){

            AlertDialog dialogLogin = new AlertDialog(this).builder();
            dialogLogin.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Login opens on top of this screen, so returning to it keeps the suggestion
                    // box as it was.
                    Intent intent = new Intent(FeedbackActivity.this, LoginActivity.class);
                    startActivity(intent);

                }
            });

            dialogLogin.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            dialogLogin.setTitle("尚未登录，请登录！", null);

            dialogLogin.show();

        }else {
            String suggestion = mSuggestion.getText().toString();

            // trim makes whitespace-only input count as empty, but the untrimmed text is what gets
            // sent.
            if (suggestion.trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "请输入您的建议内容！",
                        Toast.LENGTH_SHORT).show();
            } else {

                // The loading dialog is shown before the entity is built, unlike sendHead in the
                // profile screen, which shows it only after a successful build.
                showLoadingDialog(this);

                StringEntity entity = null;

                try {
                    String json = getRequestJson(suggestion);
                    entity = new StringEntityExt(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If building failed, entity stays null and the post is skipped.
                if (entity != null) {

                    CitizenCardRestClient.post(FeedbackActivity.this, entity,
                            new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, JSONObject response) {

                                    String s = response.toString();
                                    DebugLog.d("appdev", s);

                                    dismissLoadingDialog();
                                    try {

                                        JSONObject body = response.getJSONObject("body");

                                        String RTN_CODE = body.getString("RTN_CODE");
                                        // RTN_MSG is read before the code check. A body without it
                                        // throws JSONException, which is only printed, and neither
                                        // branch runs.
                                        String RTN_MSG = body.getString("RTN_MSG");

                                        // Only success clears the input. Both branches toast the
                                        // server's RTN_MSG.
                                        if ("000000".equals(RTN_CODE)) {
                                            mSuggestion.setText("");
                                            showToastMessage(getApplicationContext(), RTN_MSG);
                                        } else {
                                            showToastMessage(getApplicationContext(), RTN_MSG);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable, JSONObject errorResponse) {

                                    // A network or HTTP failure closes the dialog without any
                                    // message, and the suggestion text is kept.
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onFinish() {
                                    // 结束后调用，无论成功或失败
                                    super.onFinish();
                                    // onFinish runs after both success and failure, so the dialog
                                    // is dismissed again here.
                                    dismissLoadingDialog();
                                }

                            });
                }
            }
        }
    }

}
