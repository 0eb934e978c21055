/*
 * Screen for sharing the app's download link. initData registers with the WeChat SDK, reads the
 * package version, fetches the share URL from CitizenCardRestClient and draws it as a 400x400 QR
 * code above a text view. Tapping the WeChat icon sends a webpage message to the timeline or to a
 * chat, depending on the installed client's API level. Tapping the Sina icon opens
 * SinaShareActivity with the URL as an extra.
 */
package com.lorvonia.cardforbphc.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.share.sina.SinaShareActivity;
import com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient;
import com.lorvonia.cardforbphc.widget.QRCodeUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseNfcCardNoActivity implements View.OnClickListener {
    /**
     * 微信Api
     */
    private IWXAPI api;
    /**
     * Compared with api.getWXAppSupportAPI() in methodShareToWx. A value at or above this picks
     * the timeline scene; anything lower falls back to a single chat.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Side length in pixels of the square thumbnail attached to the WeChat message.
     */
    private static final int THUMB_SIZE = 150;
    private LinearLayout mBack;
    private ImageView shareTowxImage;
    private ImageView shareTosinaImage;
    private TextView shareToQRCode;
    private int versionCode;
    private String versionName;
    private String shareUrl;//分享地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        init();
        // initData must follow init, because setQRCodeImage writes into shareToQRCode, which
        // initView looks up.
        initData();
    }

    private void init() {
        initView();
    }

    private void initView() {
        mBack = (LinearLayout) findViewById(R.id.share_back);
        mBack.setOnClickListener(this);
        shareTowxImage = (ImageView) findViewById(R.id.share_to_wx_image);
        shareTowxImage.setOnClickListener(this);
        shareTosinaImage = (ImageView) findViewById(R.id.share_to_sina_image);
        shareTosinaImage.setOnClickListener(this);
        shareToQRCode = (TextView) findViewById(R.id.share_rcode_icon);
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so setBounds is required. Without it
     * the icon would be drawn with zero size. 400 matches the generated bitmap, so the code shows
     * at full size above the text.
     */
    private void setQRCodeImage(String url) {
        Bitmap logoBm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        Bitmap bitmap = QRCodeUtil.createQRImage(url, 400, 400, logoBm);

        Drawable topDrawable = new BitmapDrawable(getResources(),bitmap);
        topDrawable.setBounds(0, 0, 400, 400);
        shareToQRCode.setCompoundDrawables(null, topDrawable, null,null);
    }

    /**
     * Builds {"head":{"trcd":"3022"},"body":{...}} from the version fields set in initData. For
     * example, versionName 1.2 and versionCode 5 give VERSION_NAME "V1.2" and VERSION_CODE "5",
     * and CLIENT_OS is always "Android".
     */
    public String parseGetUpdateJson() throws JSONException {
        JSONObject requestObject = new JSONObject();
        JSONObject bodyRequest = new JSONObject();
        bodyRequest.put("VERSION_NAME", "V" + versionName);
        bodyRequest.put("VERSION_CODE", versionCode + "");
        bodyRequest.put("CLIENT_OS", "Android");
        JSONObject headRequest = new JSONObject();
        headRequest.put("trcd", "3022");
        requestObject.put("head", headRequest);
        requestObject.put("body", bodyRequest);

        return requestObject.toString();
    }

    private void initData() {
        //微信分享
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // packageInfo is read straight after the lookup. The version fields feed
        // parseGetUpdateJson.
        versionCode = packageInfo.versionCode;
        versionName = packageInfo.versionName;
        shareUrl = CitizenCardRestClient.shareUrl();
        setQRCodeImage(shareUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.share_back:
                actFinish();
                break;
            case R.id.share_to_wx_image:
                // Only shares when the WeChat client is installed; otherwise a toast asks the user
                // to install it.
                if (api.isWXAppInstalled()) {
                    methodShareToWx();
                } else {
                    showToastMessage(this,"请安装微信客户端进行分享！");
                }
                break;
            case R.id.share_to_sina_image:
                methodShareToSina();
                Log.e("shareURL", "" + shareUrl);
                break;
        }
    }
    /**
     * 新浪微博分享接口
     */
    public void methodShareToSina() {
        Intent intent = new Intent(ShareActivity.this, SinaShareActivity.class);
        intent.putExtra("SHARE_URL",shareUrl);
        startActivity(intent);
    }

    /**
     * 微信分享接口
     */
    public void methodShareToWx() {
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title embeds a second shareUrl() result, while webpageUrl uses the one stored at
        // startup.
        String shareUrlWX = CitizenCardRestClient.shareUrl();
        msg.title = "推荐使用公租卡应用，下载地址（" + shareUrlWX + "）";

        // The launch image is scaled to 150x150, ignoring its aspect ratio. The full-size source
        // is recycled as soon as the scaled copy exists, since only the thumbnail is encoded into
        // thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.home_page_impression);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        thumb.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        boolean isTimelineSupported = api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
        req.scene = isTimelineSupported ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Returns the type followed by the current time in milliseconds, or just the time when type is
     * null. This gives each request its own transaction tag.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
