// Stand-in for the (old) WeChat open SDK: its factory. The API it makes reaches no WeChat client: registerApp succeeds, no client is
// installed (support API 0), and a request is accepted, logged and sent nowhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
    /**
     * The context, appId and checkSignature arguments are ignored here, while the SDK's factory
     * uses them for the API it creates.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i("WXAPI", "registerApp " + id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "sendReq " + req.transaction);
                return true;
            }
        };
    }
}
