package com.lorvonia.cardforbphc.utils.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recharge diagnostic log: each line, with its time, is appended to recharge.log in the
 * app's files dir.
 */
public class RechargeLogUtils {
    public static final String LOG_FILE = "recharge.log";
    private static RechargeLogUtils instance;
    private final File file;

    private RechargeLogUtils(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), LOG_FILE);
    }

    public static synchronized RechargeLogUtils getInstance(Context context) {
        if (instance == null) {
            instance = new RechargeLogUtils(context);
        }
        return instance;
    }

    public synchronized void outPutLog(String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file, true);
            writer.write(time + " " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e("RechargeLog", String.valueOf(msg), e);
        }
    }
}
