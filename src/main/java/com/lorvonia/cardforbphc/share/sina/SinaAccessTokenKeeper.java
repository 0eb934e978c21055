package com.lorvonia.cardforbphc.share.sina;

import android.content.Context;

import com.lorvonia.cardforbphc.utils.account.SPUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences.
 */
public class SinaAccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (token == null) {
            return;
        }
        SPUtil.putString(context, PREFERENCES_NAME, KEY_ACCESS_TOKEN, token.getToken());
    }

    /**
     * @return the saved token, or null if none is saved
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        String token = SPUtil.getString(context, PREFERENCES_NAME, KEY_ACCESS_TOKEN, null);
        if (token == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setToken(token);
        return accessToken;
    }
}
