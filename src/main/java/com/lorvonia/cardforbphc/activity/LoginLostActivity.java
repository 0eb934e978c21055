/*
 * Walks a user through resetting a forgotten login password using three views that share one
 * layout: an input page with the mobile number and a picture code, an SMS-code check page, and a
 * new-password page. switchPageType keeps only one of them visible at a time. Each step builds a
 * JSON request, with a "head" holding a trcd transaction code and a "body" holding the fields, and
 * posts it through CitizenCardRestClient. Each reply is then judged by RTN_CODE in its body. The
 * steps chain as picture-code check (3027), mobile check (3026), SMS-code send (3002), code check
 * (3003) and password update (3024). The mobileNo field is shared by the later requests and by the
 * check page's hint, and setMobileNo is its only assignment in this class.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.variable.BroadcastAction;
import com.lorvonia.cardforbphc.widget.LoginLostCheckView;
import com.lorvonia.cardforbphc.widget.LoginLostInputView;
import com.lorvonia.cardforbphc.widget.LoginLostUpatePwView;
import com.lorvonia.cardforbphc.widget.SecretCode;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**登陆页面忘记密码
 *
 */
public class LoginLostActivity extends BaseNfcCardNoActivity implements View.OnClickListener {

    /**
     * Its click steps one page backwards in the same order onBackPressed uses.
     */
    private View lostBackView;//返回

    /**
     * All three page views live in the layout at once. switchPageType makes exactly one VISIBLE
     * and the rest GONE, and both back handlers read that visibility to find the current page.
     */
    private LoginLostCheckView loginCheckView;//校验页View
    private LoginLostInputView loginInputView;//输入页View
    private LoginLostUpatePwView loginUpdateView;//修改密码页View

    /**
     * The mobile check, SMS-code, code-check and password requests read this field rather than the
     * input view. It therefore has to be assigned through setMobileNo before those requests are
     * built.
     */
    private String mobileNo;//手机号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_lost_pw);
        // initView has to run before initShow, because switchPageType uses the three page views
        // that initView looks up.
        initView();
        initShow();
    }

    @Override
    public void onBackPressed() {
        // Back goes from the update page to the check page, then to the input page, then finishes.
        // Whichever page is visible decides the single step taken.
        if (loginUpdateView.getVisibility() == View.VISIBLE) {
            switchPageType(1);
        } else if (loginCheckView.getVisibility() == View.VISIBLE) {
            // This is called before leaving the check page, which switchPageType(1) entered by
            // calling startCount.
            loginCheckView.resetRunnable();
            switchPageType(0);
        } else if (loginInputView.getVisibility() == View.VISIBLE) {
            actFinish();
        }
    }

    public void initView() {
        lostBackView = findViewById(R.id.login_lost_pw_back);
        lostBackView.setOnClickListener(this);

        loginInputView = (LoginLostInputView) findViewById(R.id.login_lost_input_view);
        loginCheckView = (LoginLostCheckView) findViewById(R.id.login_lost_check_view);
        loginUpdateView = (LoginLostUpatePwView) findViewById(R.id.login_lost_update_view);
    }

    public void initShow() {
        // Showing the input page also registers the picture-code focus listener through
        // initCheckPic.
        switchPageType(0);//默认显示第一个页面
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.login_lost_pw_back:
                // Each branch breaks right after switching. Without the break, moving from the
                // update page to page 1 would make the check page visible, and the next check
                // would move on to page 0 in the same click.
                if (loginUpdateView.getVisibility() == View.VISIBLE) {
                    switchPageType(1);
                    break;
                }
                if (loginCheckView.getVisibility() == View.VISIBLE) {
                    loginCheckView.resetRunnable();
                    switchPageType(0);
                    break;
                }

                if (loginInputView.getVisibility() == View.VISIBLE) {
                    // From the input page this click calls finish directly, while onBackPressed
                    // calls actFinish.
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**切换页面
     * @param pageKind 要显示的页面的类型
     */
    public void switchPageType(int pageKind) {
        // Any pageKind other than 0, 1 or 2 changes no visibility.
        switch (pageKind) {
            case 0://第一个
                loginInputView.setVisibility(View.VISIBLE);
                loginCheckView.setVisibility(View.GONE);
                loginUpdateView.setVisibility(View.GONE);
                // Re-entering the input page registers the focus listener again. A View holds a
                // single OnFocusChangeListener, so repeated calls replace the old one rather than
                // stacking.
                initCheckPic();
                break;
            case 1://第二个
                loginInputView.setVisibility(View.GONE);
                loginCheckView.setVisibility(View.VISIBLE);
                loginUpdateView.setVisibility(View.GONE);

                // The stored mobileNo is shown as a hint, and the countdown starts on every entry
                // to this page. That includes stepping back from the update page.
                loginCheckView.setHintMobileText(mobileNo);
                loginCheckView.startCount();
                break;
            case 2://第三个
                loginInputView.setVisibility(View.GONE);
                loginCheckView.setVisibility(View.GONE);
                loginUpdateView.setVisibility(View.VISIBLE);
                // The update page needs nothing beyond the visibility switch.
                break;
            default:
                break;
        }

    }

    /**
     * 获取图形验证码的请求json
     */
    private String getSecretCodeJson() throws Exception {
        // Unlike the other request builders, this reads the number straight from the input view
        // instead of the mobileNo field.
        String mobileNo = loginInputView.getMobileNoText();

        JSONObject requestObject=new JSONObject();
        JSONObject head=new JSONObject();
        // Transaction 3032 is used only for fetching the picture code.
        head.put("trcd", "3032");

        JSONObject body=new JSONObject();
        body.put("MOBILE",mobileNo);

        requestObject.put("head", head);
        requestObject.put("body", body);
        return requestObject.toString();
    }
    /**
     * 初始化验证码
     */
    public void initCheckPic() {
        // Nothing is registered unless the input page is showing. Once registered, every time the
        // code field gains focus a fresh picture-code request is posted.
        if (loginInputView.getVisibility() == View.VISIBLE) {
            final EditText editText = loginInputView.getCodeText();
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The loading dialog opened here is closed in onSuccess, onFailure or
                        // onFinish.
                        showLoadingDialog(LoginLostActivity.this);
                        final ImageView imageView = loginInputView.getCodeImage();
                        String mobileNo = loginInputView.getMobileNoText();
                        if (mobileNo != null) {
                            StringEntity requestStringEntity = null;
                            try {
                                String requestString = getSecretCodeJson();
                                DebugLog.d("appdebug", requestString);
                                // If building the request throws, the error is printed and
                                // requestStringEntity stays null, so no post is made.
                                requestStringEntity = new StringEntityExt(requestString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (requestStringEntity != null) {
                                CitizenCardRestClient.post(LoginLostActivity.this, requestStringEntity, new JsonHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        dismissLoadingDialog();

                                        String s = response.toString();
                                        DebugLog.d("appdebug", s);

                                        try {
                                            JSONObject jsonObject = response.getJSONObject("body");
                                            // Absent keys fall back to defaults. An empty RTN_CODE
                                            // never equals "000000" and so counts as failure, and
                                            // the toast shows the fixed fallback text unless
                                            // RTN_MSG is present.
                                            String RTN_CODE = "";
                                            if (jsonObject.has("RTN_CODE")) {
                                                RTN_CODE = jsonObject.getString("RTN_CODE");
                                            }
                                            String SECURITY_CODE = "";
                                            if (jsonObject.has("SECURITY_CODE")) {
                                                SECURITY_CODE = jsonObject.getString("SECURITY_CODE");
                                            }
                                            String RTN_MSG = "获取验证码失败";
                                            if (jsonObject.has("RTN_MSG")) {
                                                RTN_MSG = jsonObject.getString("RTN_MSG");
                                            }
                                            if ("000000".equals(RTN_CODE)) {
                                                // The returned SECURITY_CODE is stored in the shared
                                                // SecretCode instance, which renders it into the
                                                // bitmap put on the code image.
                                                SecretCode _sc = SecretCode.getInstance();
                                                _sc.setCode(SECURITY_CODE);
                                                imageView.setImageBitmap(_sc.createBitmap());
                                                imageView.setVisibility(View.VISIBLE);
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
                                        dismissLoadingDialog();
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 校验图形验证码
     * @return
     */
    public String parseCheckImageCode() throws JSONException {
        // Sends what the user typed on the input page, the number and the picture code, under
        // transaction 3027.
        JSONObject requestObject=new JSONObject();
        JSONObject bodyRequest=new JSONObject();
        // 手机号码
        String mobileNo = loginInputView.getMobileNoText().toString();
        bodyRequest.put("MOBILE", mobileNo);
        // 验证码
        String securityCode = loginInputView.getCodeText().getText().toString();
        bodyRequest.put("SECURITY_CODE", securityCode);

        JSONObject headRequest=new JSONObject();
        headRequest.put("trcd", "3027");

        requestObject.put("head", headRequest);
        requestObject.put("body", bodyRequest);

        return requestObject.toString();
    }

    /**
     * 校验手机号
     * @return
     */
    public String parseCheckMobileRegist() throws JSONException {
        JSONObject requestObject=new JSONObject();
        JSONObject bodyRequest=new JSONObject();
        // This uses the shared mobileNo field, not the input view, unlike parseCheckImageCode.
        bodyRequest.put("MOBILE", mobileNo);

        JSONObject headRequest=new JSONObject();
        headRequest.put("trcd", "3026");

        requestObject.put("head", headRequest);
        requestObject.put("body", bodyRequest);

        return requestObject.toString();
    }

    /**获取验证码
     * @return
     */
    public String parseGetCodeRequestJson() throws JSONException {
        JSONObject requestObject=new JSONObject();
        JSONObject bodyRequest=new JSONObject();
        bodyRequest.put("MOBILE", mobileNo);
        // The same BUSINESSTYPE value is sent here and in parseCheckCodeRequestJson, so the send
        // and the check of an SMS code carry matching fields.
        bodyRequest.put("BUSINESSTYPE", "07");

        JSONObject headRequest=new JSONObject();
        headRequest.put("trcd", "3002");

        requestObject.put("head", headRequest);
        requestObject.put("body", bodyRequest);

        return requestObject.toString();
    }

    /**验证验证码
     * @param vCode
     * @return
     */
    public String parseCheckCodeRequestJson(String vCode) throws JSONException {
        JSONObject requestObject=new JSONObject();
        JSONObject bodyRequest=new JSONObject();
        bodyRequest.put("MOBILE", mobileNo);
        bodyRequest.put("VCODE", vCode);
        bodyRequest.put("BUSINESSTYPE", "07");

        JSONObject headRequest=new JSONObject();
        headRequest.put("trcd", "3003");

        requestObject.put("head", headRequest);
        requestObject.put("body", bodyRequest);

        return requestObject.toString();
    }

    /**修改密码
     * @return
     */
    public String parseUpdatePassWordJson(String passwordText) throws JSONException {
        // Only the Str2MD5 digest goes into NEW_PASSWORD. The text is hashed as passed in, with no
        // trimming here.
        String md5String = Str2MD5.MD5(passwordText);

        JSONObject requestObject=new JSONObject();
        JSONObject bodyRequest=new JSONObject();
        bodyRequest.put("MOBILE", mobileNo);
        bodyRequest.put("NEW_PASSWORD", md5String);

        JSONObject headRequest=new JSONObject();
        headRequest.put("trcd", "3024");

        requestObject.put("head", headRequest);
        requestObject.put("body", bodyRequest);

        return requestObject.toString();
    }

    /**请求检验手机
     * @throws Exception
     */
    public void requestCheckMobile() throws Exception {
        // This runs from requestCheckImageCode's success branch while that request's loading
        // dialog is still open, and this request's onFinish is what closes it.
        String requestString = parseCheckMobileRegist();

        StringEntity stringEntity = new StringEntityExt(requestString);

        CitizenCardRestClient.post(this, stringEntity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("body");
                    String rtnCode = null;
                    if (object.has("RTN_CODE")) {
                        rtnCode = object.getString("RTN_CODE");
                    }
                    // A "000000" code only toasts the server message and leaves the user on the
                    // input page. Any other code, including a missing one that leaves rtnCode
                    // null, switches to the check page and at once requests an SMS code.
                    if ("000000".equals(rtnCode)) {
                        String rtnMsg = null;
                        if (object.has("RTN_MSG")) {
                            rtnMsg = object.getString("RTN_MSG");
                        }
                        showToastMessage(LoginLostActivity.this, rtnMsg);
                    } else {
                        switchPageType(1);
                        requestGetCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**请求检查 图形验证码
     * @throws Exception
     */
    public void requestCheckImageCode() throws Exception {
        // The dialog opened here stays up across this request and, on success, the chained
        // requestCheckMobile.
        showLoadingDialog(this);

        String requestString = parseCheckImageCode();

        StringEntity stringEntity = new StringEntityExt(requestString);

        CitizenCardRestClient.post(this, stringEntity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("body");
                    String rtnCode = null;
                    if (object.has("RTN_CODE")) {
                        rtnCode = object.getString("RTN_CODE");
                    }
                    if ("000000".equals(rtnCode)) {
                        requestCheckMobile();
                    } else {
                        String rtnMsg = null;
                        if (object.has("RTN_MSG")) {
                            rtnMsg = object.getString("RTN_MSG");
                        }
                        showToastMessage(LoginLostActivity.this, rtnMsg);

                        // The dialog is dismissed only on the rejection path; on success it is
                        // left open for requestCheckMobile.
                        dismissLoadingDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Non-JSON failures are forwarded to the JSONObject overload with a null body, so
                // both kinds of failure close the dialog.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFinish() {
                // Unlike the other handlers, onFinish does not dismiss the dialog here, so it
                // survives into requestCheckMobile after a success.
                super.onFinish();
            }
        });
    }

    /**请求获取验证码
     * @throws Exception
     */
    public void requestGetCode() throws Exception {

        // No loading dialog is shown for this request.
        String requestString = parseGetCodeRequestJson();//封装数据
        Log.e("requestgetCodeString", "" + requestString);
        StringEntity stringEntity = new StringEntityExt(requestString);

        CitizenCardRestClient.post(this, stringEntity, new JsonHttpResponseHandler() {
            // The reply body is not examined. Only a failed request produces a message, telling
            // the user the code was not sent.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showToastMessage(LoginLostActivity.this, "验证码发送失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This forwards to the JSONObject overload, so both failure kinds show the same
                // toast.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**请求验证验证码
     * @param vCode
     * @throws Exception
     */
    public void checkVcode(String vCode) throws Exception {
        showLoadingDialog(this);

        String requestString = parseCheckCodeRequestJson(vCode);
        StringEntity stringEntity = new StringEntityExt(requestString);

        CitizenCardRestClient.post(this, stringEntity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("body");
                    // RTN_CODE is compared with the string "true" here, not "000000". A missing
                    // key keeps the default "false", which shows the failure toast.
                    String codeTag = "false";
                    if (object.has("RTN_CODE")) {
                        codeTag = object.getString("RTN_CODE");
                    }
                    if ("true".equals(codeTag)) {
                        switchPageType(2);//验证成功 进入修改密码页
                    } else {
                        showToastMessage(LoginLostActivity.this, "验证失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the dialog closes whichever path was
                // taken.
                dismissLoadingDialog();
            }
        });
    }

    /**请求更新密码
     * @param passwordText
     * @throws Exception
     */
    public void updatePw(String passwordText) throws Exception {
        showLoadingDialog(this);
        String requestString = parseUpdatePassWordJson(passwordText);
        StringEntity stringEntity = new StringEntityExt(requestString);

        CitizenCardRestClient.post(this, stringEntity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String rtnCode = null;
                    String rtnMsg = null;
                    JSONObject object = response.getJSONObject("body");
                    if (object.has("RTN_CODE")) {
                        rtnCode = object.getString("RTN_CODE");
                    }
                    // On "000000" the activity finishes, sends the ActivityFinsh broadcast, then
                    // toasts RTN_MSG. That message stays null if the reply carries none.
                    if ("000000".equals(rtnCode)) {
                        if (object.has("RTN_MSG")) {
                            rtnMsg = object.getString("RTN_MSG");
                        }
                        finish();
                        Intent intentBroadCastReceiver = new Intent(BroadcastAction.ActivityFinsh);
                        sendBroadcast(intentBroadCastReceiver);
                        showToastMessage(LoginLostActivity.this, rtnMsg);
                    } else {
                        if (object.has("RTN_MSG")) {
                            rtnMsg = object.getString("RTN_MSG");
                        }
                        String bussinessMessage = null;
                        if (object.has("BusinessRetMsg")) {
                            bussinessMessage = object.getString("BusinessRetMsg");
                        }
                        // RTN_MSG is preferred, with BusinessRetMsg as the fallback. For example,
                        // a body of {"RTN_CODE":"1","BusinessRetMsg":"x"} leaves rtnMsg null, so x
                        // is shown.
                        String s = rtnMsg == null ? bussinessMessage : rtnMsg;
                        showToastMessage(LoginLostActivity.this, s);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closing the dialog here covers both outcomes, including the JSONObject failure
                // overload, which is not overridden.
                dismissLoadingDialog();
            }
        });
    }

    public String getMobileNo() {
        return mobileNo;
    }

    /**
     * This is the only place in this class that assigns mobileNo; every request built after the
     * input page depends on it.
     */
    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
