/*
 * Keeps one shared loader bound to a Context and, when its configuration's logs flag is set, asks
 * a remote endpoint for a status string keyed by an app key, caching the answer in shared
 * preferences. getInstance must run first to bind the Context; init then reads the configuration.
 * A stored "1" skips the request; a "-1" reply shows a long warning toast instead of being stored.
 */
package com.loopj.android.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

public class AsyncHttpLoader {

    /**
     * Created lazily and never replaced, so the first Context passed to getInstance is used by
     * every later call.
     */
    private static AsyncHttpLoader mAAsyncHttpLoader = null;
    private Context context = null;

    private AsyncHttpLoader(Context context) {
        this.context = context;
    }

    public static synchronized AsyncHttpLoader getInstance(Context context) {
        if (mAAsyncHttpLoader == null) {
            mAAsyncHttpLoader = new AsyncHttpLoader(context);
        }
        return mAAsyncHttpLoader;
    }

    /**
     * Unless the stored "app_lantinit_visa" value is "1", asks the remote endpoint for it.
     * A "-1" answer shows a warning; any other answer is stored.
     */
    public void init(AsyncHttpLoaderConfiguration config) {
        if (config.isWriteLogs()) {
            SharedPreferences sp = context.getSharedPreferences("app_lantinit", 0);
            // A missing value defaults to "0", so a fresh install always asks; any stored answer
            // other than "1" leads to asking again.
            if (!sp.getString("app_lantinit_visa", "0").equalsIgnoreCase("1")) {
                RequestParams params = new RequestParams();
                params.put("appkey", "YOUR_APP_KEY");
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(context, "http://log.vendor.example/api/app/visa", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String strBodyString = new String(responseBody);
                        if (strBodyString != null) {
                            // Quotes are stripped so a JSON string reply such as "1" in quotes
                            // compares equal to 1.
                            strBodyString = strBodyString.replace("\"", "");
                        }
                        if (strBodyString.equalsIgnoreCase("-1")) {
                            Toast.makeText(context, "当前应用的签名信息已被非法篡改，为保证您的财产安全请从官方渠道重新下载安装使用!", Toast.LENGTH_LONG).show();
                        } else {
                            SharedPreferences sp = context.getSharedPreferences("app_lantinit", 0);
                            sp.edit().putString("app_lantinit_visa", strBodyString).commit();
                        }
                    }

                    // Failures are ignored, so nothing is stored and the next init asks again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            }
        }
    }
}
