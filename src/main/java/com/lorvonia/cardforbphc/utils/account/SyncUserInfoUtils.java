/*
 * Sends two queries through CitizenCardRestClient to refresh the signed-in user's data. Both
 * requests share one shape: a head with a trcd code, and a body with the stored MOBILE and TOKEN.
 * Both replies are judged by the body's RTN_CODE, where 000000 means success. getAccountInfo
 * rebuilds Gvariable.AccountBean and logs the user out through AccountUtil.exit on any other code,
 * while queryBindInfo only passes a message string to its callback.
 */
package com.lorvonia.cardforbphc.utils.account;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvonia.cardforbphc.bean.AccountBean;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.utils.log.DebugLog;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.variable.Gvariable;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名 :SyncUserInfoUtils
 * @包名 :com.lorvonia.cardforbphc.utils.account
 */

public class SyncUserInfoUtils {

    /**
     * Builds a head holding trcd 3017 and a body holding MOBILE and TOKEN. A JSONException from
     * put leaves as the declared Exception, which getAccountInfo treats as a failed build.
     */
    private static String getAccountInfoJson(String mobile, String token) throws Exception {
        JSONObject requestObject = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("trcd", "3017");
        JSONObject body = new JSONObject();
        body.put("MOBILE", mobile);
        body.put("TOKEN", token);

        requestObject.put("head", head);
        requestObject.put("body", body);
        return requestObject.toString();
    }


    /**
     * Refreshes Gvariable.AccountBean from the server. syncComplate is called on every path.
     * syncSuccess is also called when not logged in or when the server answers 000000, but not
     * when building the request fails, the network fails or the server answers another code. The
     * order of the two calls differs between paths.
     */
    public static void  getAccountInfo(final Context context, final SyncInfoCallBack callback){

        if (AccountUtil.isLogin(context)) {
            //APP账户已登录
            String mobile = AccountUtil.getMobile(context.getApplicationContext());
            String token = AccountUtil.getToken(context.getApplicationContext());
            //联网查询账户信息
            StringEntity stringEntity = null;
            try {
                String request = getAccountInfoJson(mobile, token);
                stringEntity = new StringEntityExt(request);
            } catch (Exception e) {
                // The exception is only printed; stringEntity stays null and the check below ends
                // the sync.
                e.printStackTrace();
            }

            //组装数据错误
            if (stringEntity == null) {
                // syncSuccess is not called here, so a caller that relies on it alone never hears
                // back on this path.
                callback.syncComplate();
                return;
            }

            //提交查询
            CitizenCardRestClient.post(context, stringEntity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    //查询成功
                    callback.syncComplate();

                    String response_str = response.toString()
                            .replaceAll("\\%2F", "/")
                            .replaceAll("\\%3A", ":");
                    DebugLog.d("AccountSync", response_str);
                    // The cleaned text is stored whatever RTN_CODE says, and AccountUtil.exit does
                    // not remove it.
                    SPUtil.putString(context, AccountUtil.ACCOUNT, "accountinfo", response_str);

                    com.alibaba.fastjson.JSONObject json_response = JSON.parseObject(response_str);

                    com.alibaba.fastjson.JSONObject body = json_response.getJSONObject("body");

                    // fastjson getString returns null for a missing key, so a body without
                    // RTN_CODE takes the else branch and logs the user out.
                    String RTN_CODE = body.getString("RTN_CODE");
                    // Any other code logs the user out through AccountUtil.exit and reports only
                    // syncComplate.
                    if ("000000".equals(RTN_CODE)) {//成功
                        // Each missing field becomes an empty string, so AccountBean never
                        // receives null for any of these seven values.
                        String REGISTER_DATE = body.getString("REGISTER_DATE") == null ? "" : body.getString("REGISTER_DATE");
                        String BIND_FLAG = body.getString("BIND_FLAG") == null ? "" : body.getString("BIND_FLAG");
                        String NAME = body.getString("NAME") == null ? "" : body.getString("NAME");
                        String USER_LEVEL = body.getString("USER_LEVEL") == null ? "" : body.getString("USER_LEVEL");
                        String MOBILE = body.getString("MOBILE") == null ? "" : body.getString("MOBILE");
                        String PHOTO_URL = body.getString("PHOTO_URL") == null ? "" : body.getString("PHOTO_URL");
                        String PHOTO_NAME = body.getString("PHOTO_NAME") == null ? "" : body.getString("PHOTO_NAME");

                        Gvariable.AccountBean = new AccountBean(REGISTER_DATE, BIND_FLAG, NAME, USER_LEVEL, MOBILE, PHOTO_URL, PHOTO_NAME);
                        Gvariable.Head = null;

                        callback.syncSuccess();

                    } else {
                        // Clears the stored credentials and AccountBean, so isLogin becomes false
                        // and later getAccountInfo calls go straight to the not-logged-in branch.
                        AccountUtil.exit(context);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    callback.syncComplate();

                    // A failure shows this fixed toast and leaves AccountBean and the stored
                    // credentials unchanged.
                    Toast.makeText(context.getApplicationContext(), "服务网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A non-JSON error body is routed into the JSON overload with a null body, so
                    // both kinds of failure share the same callback and toast.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });

        }else{
            // Not being logged in counts as success with nothing to refresh. Here syncSuccess
            // comes before syncComplate, the reverse of the server-success path.
            callback.syncSuccess();
            callback.syncComplate();
        }

    }


    // 获取已绑定的用户信息
    private static String getBindedCardInfoJson(Context context) throws Exception {
        // Reads the credentials from the given context at call time, so the request is sent even
        // when nobody is logged in, and both values may then be null.
        String phone = AccountUtil.getMobile(context);
        String token = AccountUtil.getToken(context);
        JSONObject requestObject = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("trcd", "3009");
        JSONObject body = new JSONObject();
        body.put("MOBILE", phone);
        body.put("TOKEN", token);

        requestObject.put("head", head);
        requestObject.put("body", body);
        return requestObject.toString();
    }

    /**
     * 查询绑定卡信息
     */
    public static void queryBindInfo(Context context, final QueryBindCardInfoCallBack callback) {
        StringEntity stringEntity = null;
        String request = "";
        try {
            request = getBindedCardInfoJson(context);
            stringEntity = new StringEntityExt(request);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to build the request reports the same fixed message as network and parse
            // failures, so callers cannot tell these cases apart.
            callback.queryResult("请求绑定卡信息失败");
            return;
        }

        if (stringEntity == null) {
            callback.queryResult("请求绑定卡信息失败");
            return;
        }

        CitizenCardRestClient.post(context, stringEntity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                String response_str = response.toString();
                DebugLog.d("AccountSync", response_str);

                try {
                    // org.json getters throw JSONException for a missing name, so a body without
                    // RTN_CODE, RTN_MSG or (on success) CARD_LIST ends in the catch below, which
                    // reports the fixed failure message.
                    JSONObject body = response.getJSONObject("body");

                    String RTN_CODE = body.getString("RTN_CODE");
                    String RTN_MSG = body.getString("RTN_MSG");

                    // Success needs the exact string 000000; any other code passes the server's
                    // RTN_MSG through unchanged.
                    if ("000000".equals(RTN_CODE)) {
                        JSONArray CARD_LIST = body.getJSONArray("CARD_LIST");
                        if (CARD_LIST.length() > 0) {
                            // Only the first card is read. Its CARD_TYPE, NAME and CITIZEN_CARD_NO
                            // must be present, or the JSONException path reports failure.
                            JSONObject o = CARD_LIST.getJSONObject(0);

                            String CARD_TYPE = o.getString("CARD_TYPE") == null ? "" :
                                    o.getString("CARD_TYPE");

                            String NAME = o.getString("NAME") == null ? "" :
                                    o.getString("NAME");

                            String CITIZEN_CARD_NO = o.getString("CITIZEN_CARD_NO") == null ? "" :
                                    o.getString("CITIZEN_CARD_NO");

                            // The literal success is the only success signal; every other result
                            // is a message meant to be shown.
                            callback.queryResult("success");
                        } else {
                            // No card: the server's RTN_MSG says so.
                            callback.queryResult(RTN_MSG);
                        }
                    } else {
                        callback.queryResult(RTN_MSG);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.queryResult("请求绑定卡信息失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.queryResult("请求绑定卡信息失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * msg is either success, the server's RTN_MSG, or the fixed failure text.
     */
    public interface QueryBindCardInfoCallBack{
        void queryResult(String msg);
    }

    /**
     * Implemented by callers of getAccountInfo. syncComplate is the one call that every path
     * makes, so it is the reliable end signal.
     */
    public interface SyncInfoCallBack {
        void syncSuccess();
        void syncComplate();
    }

}
