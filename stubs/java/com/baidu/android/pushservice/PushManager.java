// Stand-in for the Baidu Cloud Push SDK's PushManager: no push server is reached; it only keeps
// whether push work is started and logs the calls.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static boolean started;

    public static void startWork(Context context, int loginType, String apiKey) {
        started = true;
        Log.i(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey);
    }

    public static void resumeWork(Context context) {
        started = true;
        Log.i(TAG, "resumeWork");
    }

    public static void stopWork(Context context) {
        started = false;
        Log.i(TAG, "stopWork");
    }

    public static boolean isPushEnabled(Context context) {
        return started;
    }
}
