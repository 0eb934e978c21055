// Stand-in for the Sina Weibo share SDK: its factory. The API it makes sends nothing anywhere: a share request is accepted and
// answered ERR_OK by an intent back to the calling activity, as the Weibo client answers it;
// handleWeiboResponse reads that intent and calls onResponse.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.i("WeiboShareSDK", "registerApp " + appKey);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
                resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                response.onResponse(resp);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                                       AuthInfo authInfo, String token, WeiboAuthListener listener) {
                // This stub ignores authInfo, token and listener. The real SDK uses them to share
                // through a web page when no Weibo client is installed, so the stub never asks for
                // authorisation.
                Log.i("WeiboShareSDK", "share " + request.transaction + ": "
                        + (request.multiMessage != null && request.multiMessage.textObject != null
                        ? request.multiMessage.textObject.text : null));
                Intent answer = new Intent(activity, activity.getClass());
                answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                answer.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
                answer.putExtra(EXTRA_TRANSACTION, request.transaction);
                activity.startActivity(answer);
                return true;
            }
        };
    }
}
