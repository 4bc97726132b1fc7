/*
 * Builds a progress screen in code, then downloads the package on a background thread into the
 * cache directory. Percentage updates are posted to the UI thread. When the stream ends, it starts
 * the installer on the UI thread and closes itself. A failed request or a non-200 status shows a
 * failure text instead. Closing the screen sets a flag that stops the read loop and skips the
 * install.
 */
package com.lorbeza.com.cn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app package from the "softAddress" extra, showing the progress, and hands the
 * file to the system installer. On Android 7 and later the file goes out through the
 * FileProvider with authority "<package>.fileprovider" (paths in res/xml/app_update_activity_paths).
 */
public class AppUpdateActivity extends BasicActivity {
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Set by onDestroy on the UI thread and read by the download thread; volatile makes that write
     * visible to the loop without a lock.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 24dp in pixels, e.g. 72 px at density 3.0.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        statusText = new TextView(this);
        statusText.setText("正在下载新版本...");
        layout.addView(statusText);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        final String address = getIntent().getStringExtra("softAddress");
        // The external cache dir is null when shared storage is unavailable, so the internal cache
        // is the fallback. Each download overwrites the same "update.apk".
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        final File apk = new File(dir, "update.apk");
        // HttpURLConnection work has to stay off the main thread, where Android rejects it with
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(address, apk);
            }
        }).start();
    }

    private void download(String address, final File apk) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status but 200 is turned into an exception, so the catch block shows the failure
            // text.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            // Stays -1 when the server sends no length.
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                // The flag is checked before each read, so a closed screen ends the download after
                // at most one more 8 KB buffer.
                while (!destroyed && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 500,000 of 2,000,000 bytes gives 25. The product is computed in
                    // long, so large files cannot overflow int.
                    final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    // A UI update is posted only when the whole percent changes, which means about
                    // a hundred posts in all instead of one per buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setIndeterminate(percent < 0);
                                if (percent >= 0) {
                                    progressBar.setProgress(percent);
                                    statusText.setText("正在下载新版本 " + percent + "%");
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // After the screen closes, the partial file stays on disk and the installer is never
            // started.
            if (destroyed) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    install(apk);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusText.setText("下载失败");
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task. The read grant lets it open the content
        // URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        // The screen closes once the installer has been handed the file.
        finish();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
