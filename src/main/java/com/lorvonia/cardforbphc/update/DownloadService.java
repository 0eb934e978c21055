package com.lorvonia.cardforbphc.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lorvonia.cardforbphc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK (extra "Sources", saved as extra "ApkName") on a worker thread
 * into the app's external files dir, then hands it to the package installer.
 */
public class DownloadService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra(UpdateConstants.APK_DOWNLOAD_URL);
        String name = intent == null ? null : intent.getStringExtra(UpdateConstants.APK_FILE_NAME);
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        File dir = getExternalFilesDir(null);
        final File apk = new File(dir != null ? dir : getFilesDir(), name != null ? name : UpdateConstants.APK_NAME_MOBILE);
        Toast.makeText(this, R.string.download_progress, Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, apk);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            Toast.makeText(DownloadService.this, R.string.download_success, Toast.LENGTH_SHORT).show();
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                        }
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    private boolean download(String url, File apk) {
        try {
            apk.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            Log.e("DownloadService", "download failed: " + url, e);
            return false;
        }
    }
}
