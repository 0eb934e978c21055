/*
 * Asks the backend whether a newer app version exists and, if so, offers the download either as a
 * dialog or as a system notification. A caller builds the checker with a context and an optional
 * callback, then calls checkUpdate with a notice type; this posts a JSON request carrying the
 * current version name and code. The response handler reports onCompleted, reads the body's return
 * code and, on the update code, shows the chosen notice, whose action starts DownloadService with
 * the APK URL. Context, check mode and notice type are static, so every instance shares the latest
 * values.
 */
package com.lorvonia.cardforbphc.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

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

public class UpdateChecker {
    public static final int CHECK_MODE_SILENCE = 3;
    public static final int CHECK_MODE_NOTICE = 4;

    /**
     * Notice types for checkUpdate; any other value means a found update produces no visible
     * notice.
     */
    public static final int NOTICE_DIALOG = 1;
    public static final int NOTICE_NOTIFICATION = 2;

    /**
     * Static, so constructing a second checker replaces the context used by a request still
     * pending from the first.
     */
    private static Context mContext;
    private static int mModeOfCheck;
    private static int mTypeOfNotice;
    private IUpdateCallback callback;

    public UpdateChecker(Context context, IUpdateCallback callback) {
        mContext = context;
        this.callback = callback;
    }

    //设置检查模式
    public void setCheckMode(int checkMode) {
        mModeOfCheck = checkMode;
    }
    //设置提醒方式并检查更新
    public void checkUpdate(int noticeType) {
        // Stored before the request goes out because the asynchronous response handler reads it
        // only when the reply arrives.
        mTypeOfNotice = noticeType;
        checkForUpdates();
    }

    /**
     * Builds
     * {"head":{"trcd":"3022"},"body":{"VERSION_CODE":code,"VERSION_NAME":name,"CLIENT_OS":"Android"}},
     * the body posted by checkForUpdates.
     */
    private String getCheckForUpdatesJson(String VersionCode,
                                            String VersionName) throws Exception {
        // 这部分代码表示获取json
        JSONObject requestObject = new JSONObject();
        JSONObject head = new JSONObject();
        head.put("trcd", "3022");
        JSONObject body = new JSONObject();
        body.put("VERSION_CODE",VersionCode);
        body.put("VERSION_NAME",VersionName);
        body.put("CLIENT_OS","Android");
        requestObject.put("head", head);
        requestObject.put("body", body);
        return requestObject.toString();
    }

    private void checkForUpdates()
    {
        //返回当前程序版本名
        String VersionName = DeviceUtil.getVersionName(mContext);
        //返回当前程序版本号
        String VersionCode = DeviceUtil.getVersionCode(mContext);
        StringEntity entity = null;
        try {
        	String json = getCheckForUpdatesJson(VersionCode,VersionName);
        	DebugLog.d("update_debug", json);
            entity = new StringEntityExt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the entity threw, the exception is only printed and no request is sent, so
        // neither onBegin nor onCompleted fires.
        if (entity != null) {
        	if (callback != null) {
        		callback.onBegin();
        	}
            CitizenCardRestClient.post(mContext, entity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                	if (callback != null) {
                		// Reported before parsing, so it fires even when the body is malformed and
                		// the JSONException below is swallowed.
                		callback.onCompleted();
                	}
                    String s = response.toString();
                    DebugLog.d("update_debug", s);

                    JSONObject object;
                    String RTN_MSG, RTN_CODE, DOWNLOAD_PATH, UPGRADE_DESC;
                    try {
                        object = response.getJSONObject("body");
                        RTN_CODE = object.getString("RTN_CODE");
                        // Only this return code means an update is available; the three message
                        // fields are optional and stay empty strings when absent.
                        if ("112025".equals(RTN_CODE)) {
                            RTN_MSG = "";
                            DOWNLOAD_PATH = "";
                            UPGRADE_DESC = "";
                            if (object.has("RTN_MSG")) {
                                RTN_MSG = object.getString("RTN_MSG");
                            }
                            if (object.has("DOWNLOAD_PATH")) {
                                DOWNLOAD_PATH = object.getString("DOWNLOAD_PATH");
                            }
                            if (object.has("UPGRADE_DESC")) {
                                UPGRADE_DESC = object.getString("UPGRADE_DESC");
                            }
                            // The notice type is read from the static field at response time, so a
                            // checkUpdate call made in between changes how this reply is shown.
                            if (mTypeOfNotice == NOTICE_NOTIFICATION) {
                                showNotification(RTN_MSG, UPGRADE_DESC, DOWNLOAD_PATH);
                            }else if (mTypeOfNotice == NOTICE_DIALOG) {
                                showUpdateDialog(RTN_MSG, UPGRADE_DESC, DOWNLOAD_PATH);
                            }
                        } else {
                            // Any other code shows RTN_MSG as a toast unless it contains 登录; a
                            // missing RTN_MSG throws JSONException and nothing is shown.
                            RTN_MSG = object.getString("RTN_MSG");
                            if (RTN_MSG != null && !RTN_MSG.contains("登录")) {
                                Toast.makeText(mContext, RTN_MSG, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers,
                		Throwable throwable, JSONObject errorResponse) {
                	// A failed request only ends the callback's progress; the user sees no
                	// message.
                	super.onFailure(statusCode, headers, throwable, errorResponse);
                	if (callback != null) {
                		callback.onCompleted();
                	}
                }
            });
        }

    }

    /**
     * The positive button shows a toast and starts DownloadService with the URL and the fixed APK
     * file name; the negative button's listener does nothing itself.
     */
    public void showUpdateDialog(String msg, String desc, final String downurl) {
        new AlertDialog(mContext).builder()
        .setTitle(msg)
        .setMsg(desc)
        .setPositiveButton("立即更新", new View.OnClickListener() {
                @Override
				public void onClick(View v) {
        			Toast.makeText(mContext, "新版本开始下载，请查看下载任务", Toast.LENGTH_SHORT).show();
                    goToDownload(downurl,UpdateConstants.APK_NAME_MOBILE);
                }
        }).setNegativeButton("以后再说", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
        }).show();
    }
    
    private void goToDownload(String apkUrl, String apkName) {
        Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
        intent.putExtra(UpdateConstants.APK_DOWNLOAD_URL, apkUrl);
        intent.putExtra(UpdateConstants.APK_FILE_NAME, apkName);
        mContext.startService(intent);
    }

    /**
     * Unlike the dialog path, this intent carries only the download URL; FLAG_UPDATE_CURRENT makes
     * an existing PendingIntent with request code 0 take the new extras.
     */
    public void showNotification(String msg, String desc, String downurl) {
        Intent myIntent = new Intent(mContext, DownloadService.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra(UpdateConstants.APK_DOWNLOAD_URL, downurl);

        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ApplicationInfo app = mContext.getApplicationInfo();
        int smallIconId = app.icon;
        Notification noti = new NotificationCompat.Builder(mContext)
                .setTicker(msg)
                .setContentTitle(msg)
                .setContentText(desc)
                .setSmallIcon(smallIconId)
                .setContentIntent(pendingIntent).build();
        noti.flags = Notification.FLAG_AUTO_CANCEL; //点击后通知自动消失
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 makes each new update notice replace the previous one from this method.
        notificationManager.notify(0, noti);
    }

    // 判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when the connectivity service or the active network is missing; otherwise
        // reports whether the active network is connected.
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                isAvailable = networkInfo.isConnected();
            }
        }
        return isAvailable;
    }

    /**
     * Lets a caller show and hide progress: onBegin just before posting, onCompleted when the
     * success or failure handler runs.
     */
    public interface IUpdateCallback {
		void onBegin();
		void onCompleted();
	}
}
