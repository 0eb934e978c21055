/*
 * Shares a text-plus-image post to Weibo as soon as the activity is created, then closes itself
 * when Weibo reports a result. onCreate registers the SDK API with the app key, builds a message
 * from the share URL and a bundled drawable, and sends it with auth info and any stored access
 * token. Weibo's reply comes back through onNewIntent or, after recreation, through the
 * saved-state branch of onCreate; both pass the intent to handleWeiboResponse, which calls
 * onResponse. A token from a fresh authorization is saved through SinaAccessTokenKeeper for the
 * next share.
 */
package com.lorvonia.cardforbphc.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class SinaShareActivity extends Activity implements IWeiboHandler.Response{
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String shareUrlSina = CitizenCardRestClient.shareUrl();
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, SinaConstants.APP_KEY);
        mWeiboShareAPI.registerApp();

        // A non-null saved state means the activity was recreated, for example on return from the
        // Weibo client, so the starting intent is checked for a share result.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

        // 1. 初始化微博的分享消息：文本加图片
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        textObject.text = "推荐使用公租卡应用，下载地址（" + shareUrlSina + "）";

        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_page_impression);
        imageObject.identify = Utility.generateGUID();
        imageObject.setImageObject(bitmap);

        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(this, SinaConstants.APP_KEY ,SinaConstants.REDIRECT_URL,
        		SinaConstants.SCOPE);
        // When readAccessToken returns null, the fixed text on the next line is passed to
        // sendRequest where a token would go.
        Oauth2AccessToken accessToken = SinaAccessTokenKeeper
                .readAccessToken(getApplicationContext());
        String token = "分享到我的微博！";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        // 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
            @Override
			public void onWeiboException(WeiboException e) {
				Log.e("---sinaShare", e.toString());
			}
			
			@Override
			public void onComplete(Bundle bundle) {
                // 从 Bundle 中解析 Token
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                SinaAccessTokenKeeper.writeAccessToken(SinaShareActivity.this.getApplicationContext(),
                		newToken);
			}
			@Override
			public void onCancel() {
			}
		});
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从微博分享返回到当前应用时，接收微博客户端返回的数据，
		// 结果通过 {@link IWeiboHandler.Response#onResponse} 回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Each of the three handled codes closes the activity and shows a toast; any other code
        // leaves the activity open with no message. A failure also shows the SDK's errMsg.
        switch (baseResp.errCode) {
        case WBConstants.ErrorCode.ERR_OK:
            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            finish();
            break;
        case WBConstants.ErrorCode.ERR_CANCEL:
            finish();
            Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
            break;
        case WBConstants.ErrorCode.ERR_FAIL:
            finish();
            Toast.makeText(this, 
                    "分享失败" + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
    }
}
