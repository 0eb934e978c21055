/*
 * Sends JSON POST requests to the server's single remoteController endpoint and builds the other
 * server URLs from the same base. Every request shares one static AsyncHttpClient whose timeout
 * and Content-Type header are reset before each call. post checks connectivity first. On a JSON
 * reply it looks for session-expiry codes in the "body" object, logs the user out and offers a
 * login dialog before passing the reply on; run does neither. The action string never changes the
 * URL and only exempts action "3020" from the expiry check.
 */
package com.lorvonia.cardforbphc.utils.http;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.SPUtil;
import com.lorvonia.cardforbphc.widget.AlertDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求通用服务类
 */
public class CitizenCardRestClient {

    // "citizencard.domain" points the app at another server (the stub server on this machine).
    private static String domain = System.getProperty("citizencard.domain", "http://203.0.113.10:8001");

    /**
     * Every endpoint is domain + this prefix + a fixed suffix, so changing it moves all of them at
     * once.
     */
    private static String vdir = "/card";// 请求接口前的路径
    private static String vdownloaddir = "/card/appUpgrade";// 分享的路径

    /**
     * Static and shared, so a header set for one call stays on the client for every later call
     * from any caller.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    // 分享
    public static String shareUrl() {
        return domain + vdownloaddir;
    }

    public static String imagePath() {
        return domain + vdir + "/createSecurityCode";
    }

    public static String url() {
        return domain + vdir + "/remoteController";
    }

    public static String alipay() {
        return domain + vdir + "/alipay/notify";
    }

    /**
     * 发送post请求
     *
     * @param context         上下文对象
     * @param entity          请求的json对象
     * @param responseHandler 返回的处理类
     */
    public static void post(final Context context, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
        // Passes an empty action, which always goes through the expiry check because it never
        // equals "3020".
        post(context, "", entity, responseHandler);
    }

    /**
     * 发送post请求
     *
     * @param context         上下文对象
     * @param action          请求的接口方式
     * @param entity          请求的json对象
     * @param responseHandler 返回的处理类
     * @desc: 针对关闭网络处理、登录过期处理
     */
    public static void post(final Context context, final String action, HttpEntity entity, final AsyncHttpResponseHandler responseHandler) {
        // 检测用户手机是否联网
        if (!isNetworkConnected(context)) {
            // Offline, no request is sent. The handler gets onFinish before onFailure, the reverse
            // of a network call's order, with status 0 and null headers, body and error.
            if (responseHandler != null) {
                responseHandler.onFinish();
                responseHandler.onFailure(0, null, null, null);
            }
            Toast.makeText(context, "服务网络异常，请稍后重试", Toast.LENGTH_LONG).show();
        } else {
            // 30 * 1000 = 30000 milliseconds.
            client.setTimeout(30 * 1000);    // 设置超时时间
            // Removing before adding keeps a single Content-Type header on the shared client
            // instead of stacking one more per call.
            client.removeHeader("Content-Type");
            client.addHeader("Content-Type", "application/json");
            client.post(context, url(), entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int httpstatus, Header[] headers, byte[] body, Throwable error) {
                    responseHandler.onFailure(httpstatus, headers, body, error);    // 继续原有方法
                }

                @Override
                public void onFinish() {
                    responseHandler.onFinish();
                }

                @Override
                public void onSuccess(int httpstatus, Header[] headers, byte[] body) {
                    // The body is inspected only when a Content-Type header contains
                    // application/json; any other reply goes straight to the caller's onSuccess
                    // below.
                    for (Header h : headers) {
                        if (h.getName().equalsIgnoreCase("Content-Type")) {
                            if (h.getValue().contains("application/json")) {
                                // Decodes with the platform default charset.
                                String strJson = new String(body);
                                // 处理业务逻辑
                                try {
                                    JSONObject json = new JSONObject(strJson);
                                    if (json != null) {
                                        // getJSONObject throws when "body" is missing or is not an
                                        // object. The catch below only prints the trace, and the
                                        // caller's onSuccess still runs.
                                        JSONObject jsonBody = json.getJSONObject("body");
                                        if (jsonBody != null) {
                                            // Missing keys leave these values empty, and an empty
                                            // value never matches an expiry code.
                                            String code = "";
                                            String businessCode = "";
                                            String msg = "";
                                            if (jsonBody.has("RTN_CODE")) {
                                                code = jsonBody.getString("RTN_CODE");
                                            }
                                            if (jsonBody.has("BusinessRetCode")) {
                                                businessCode = jsonBody.getString("BusinessRetCode");
                                            }
                                            if (jsonBody.has("RTN_MSG")) {
                                                msg = jsonBody.getString("RTN_MSG");
                                            }
                                            // 登录过期：清除账号信息并提示重新登录
                                            if (!action.equalsIgnoreCase("3020") && ("112023".equalsIgnoreCase(code) || "112023".equalsIgnoreCase(businessCode) || "112031".equalsIgnoreCase(code))) {
                                                AccountUtil.exit(context);
                                                // After AccountUtil.exit, both saved account entries
                                                // are overwritten with null.
                                                SPUtil.putString(context, "Account", "logininfo", null);
                                                SPUtil.putString(context, "Account", "accountinfo", null);
                                                // 设置alertdialog登录
                                                AlertDialog dialogLogin = new AlertDialog(context).builder();
                                                dialogLogin.setCanceledOnTouchOutside(false);
                                                dialogLogin.setPositiveButton("放弃", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                                // Only this button opens LoginActivity; the positive
                                                // button's listener is empty.
                                                dialogLogin.setNegativeButton("重新登录", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent loginIntent = new Intent(context, LoginActivity.class);
                                                        context.startActivity(loginIntent);
                                                    }
                                                });
                                                // The title is the server's RTN_MSG, or empty if the
                                                // reply had none.
                                                dialogLogin.setTitle(msg, null);
                                                dialogLogin.show();
                                                // Leaves the header loop, so a second Content-Type
                                                // header cannot show a second dialog.
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Runs in every case, including after the expiry dialog, so the caller still
                    // receives the reply and cannot take a success callback to mean the session is
                    // valid.
                    responseHandler.onSuccess(httpstatus, headers, body);
                }
            });
        }
    }

    /**
     * 发送post请求
     */
    public static void run(final Context context, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
        // Same empty-action default as post, though run never reads the action.
        run(context, "", entity, responseHandler);
    }

    /**
     * 发送post请求
     */
    public static void run(final Context context, final String action, HttpEntity entity, final AsyncHttpResponseHandler responseHandler) {
        // Unlike post, there is no connectivity check, so an offline failure comes from the HTTP
        // client itself.
        client.setTimeout(30 * 1000);    // 设置超时时间
        client.removeHeader("Content-Type");
        client.addHeader("Content-Type", "application/json");
        client.post(context, url(), entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int httpstatus, Header[] headers, byte[] body, Throwable error) {
                responseHandler.onFailure(httpstatus, headers, body, error);    // 继续原有方法
            }

            @Override
            public void onFinish() {
                responseHandler.onFinish();
            }

            @Override
            public void onSuccess(int httpstatus, Header[] headers, byte[] body) {
                // The reply goes straight to the caller with no JSON inspection, so session expiry
                // is not handled on this path.
                responseHandler.onSuccess(httpstatus, headers, body);
            }
        });
    }

    /**
     * 检测手机是否有网络连接
     *
     * @param context 上下文对象
     * @return 手机是否连接网络
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so post may send a request that
        // then fails or times out.
        return ni != null && ni.isConnectedOrConnecting();
    }


}
