/*
 * Builds the settings screen: rows for changing the password or phone, checking for an update,
 * clearing the cache and logging out, plus the app version and the cache size. While the views are
 * set up, update info is requested from the server. A 200 response is parsed into the appUpdate
 * field, and the hint icon appears if the server's app code is above the installed versionCode. A
 * tap on the upgrade row reuses that stored field, so until a response arrives the row reports the
 * app as current. Clearing the cache deletes the internal cache, a folder on external storage and,
 * when usable, the external cache, then recomputes the shown size.
 */
package com.lorbeza.com.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.AppManager;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.AppUpdate;
import com.lorbeza.com.cn.entity.AppUpdateRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.util.AppUtils;
import com.lorbeza.com.cn.util.FileUtils;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.CustomDialog;
import com.lorbeza.com.cn.view.TitleBar;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class SettingActivity extends BasicActivity {

    private LinearLayout updatePassLayout;
    private LinearLayout updatePhoneLayout;
    private LinearLayout upgradeLayout;
    private LinearLayout clearCacheLayout;
    private LinearLayout logoutLayout;
    private TextView cacheSizeText;
    private TextView versionText;
    /**
     * Stays null until requestUpdateInfo gets a 200 response whose data parses; the upgrade row's
     * click handler branches on this null check.
     */
    private AppUpdate appUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(SettingActivity.this, R.color.white);
        setContentView(R.layout.activity_setting);
        initViews();
        // Called after initViews, so cacheSizeText is already bound when the computed size is
        // written to it.
        refreshCacheSize();
    }

    private void initViews() {
        updatePassLayout = findViewById(R.id.ll_update_pass);
        updatePhoneLayout = findViewById(R.id.ll_update_mobile);
        upgradeLayout = findViewById(R.id.ll_upgrade);
        clearCacheLayout = findViewById(R.id.ll_clean);
        logoutLayout = findViewById(R.id.logout);
        cacheSizeText = findViewById(R.id.tv_cache_size);
        versionText = findViewById(R.id.tv_version);

        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle(getResources().getString(R.string.system_setting));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String version = AppUtils.getVersionName(this);
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
        }

        // When the stored "login" flag is false, the logout row is disabled and greyed. A disabled
        // view does not dispatch clicks, so the listener set below never runs in that case.
        boolean login = SpUtils.getBoolean(SettingActivity.this, "login", false);
        if (!login) {
            logoutLayout.setEnabled(false);
            TextView logoutText = findViewById(R.id.tv_log_out);
            logoutText.setTextColor(ContextCompat.getColor(SettingActivity.this, R.color.text4));
        }

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored user is removed first, the server logout is sent with both of its
                // callbacks empty, then AppManager's logout runs and the login screen opens
                // without waiting for the server reply.
                SpUtils.remove(SettingActivity.this, "user_info");
                requestLogout(SettingActivity.this);
                AppManager.getInstance().logout();
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        updatePassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both account rows check the login state on every tap rather than once at setup,
                // so a state change while this screen is open is still seen.
                if (!UserUtils.isLogin(SettingActivity.this)) {
                    ToastUtils.show(SettingActivity.this, "请先登录");
                    return;
                }
                Intent intent = new Intent(SettingActivity.this, UpdatePwdActivity.class);
                startActivity(intent);
            }
        });

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint dot is hidden on every tap, whether or not an update turns out to
                // exist.
                findViewById(R.id.iv_update_hint).setVisibility(View.INVISIBLE);
                // A null field means no 200 response with parsable data has arrived yet; the row
                // then shows the up-to-date toast without making any new request.
                if (appUpdate != null) {
                    checkAppUpdate(SettingActivity.this, appUpdate);
                } else {
                    ToastUtils.show(SettingActivity.this, "已是最新版");
                }
            }
        });

        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });

        updatePhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserUtils.isLogin(SettingActivity.this)) {
                    ToastUtils.show(SettingActivity.this, "请先登录");
                    return;
                }

                Intent intent = new Intent(SettingActivity.this, UpdatePhoneActivity.class);
                intent.putExtra("userId", UserUtils.getUser(SettingActivity.this).getUserId());
                startActivity(intent);
            }
        });

        // Issued only after all views and listeners are set, so the success callback can find and
        // show iv_update_hint.
        requestUpdateInfo(this);
    }

    public void clearCache() {
        FileUtils.deleteFile(getCacheDir().getPath(), false);
        FileUtils.deleteFile(Environment.getExternalStorageDirectory().getPath() + "/com_xy_magic", false);
        // The external cache is cleared only when external storage is mounted or is not removable;
        // the same test guards its size in refreshCacheSize.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            FileUtils.deleteFile(getExternalCacheDir().getPath(), false);
        }
        // Recomputed after deletion so the label shows what remains rather than the old total.
        refreshCacheSize();
        ToastUtils.show(SettingActivity.this, "您已成功清理缓存");
    }

    private void refreshCacheSize() {
        try {
            ArrayList<File> fileList = new ArrayList<>();
            File cacheDir = getCacheDir();
            fileList.add(cacheDir);
            File webviewFile = new File("/data/data/package_name/database/webview.db");
            fileList.add(webviewFile);
            File webviewCacheFile = new File("/data/data/package_name/database/webviewCache.db");
            fileList.add(webviewCacheFile);
            File appRootFile = new File(Environment.getExternalStorageDirectory().getPath() + "/com_xy_magic");
            fileList.add(appRootFile);
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                File externalAppFile = getExternalCacheDir();
                fileList.add(externalAppFile);

            }
            // The formatted total from FileUtils is shown as-is; if any step throws, the exception
            // is only printed and the label keeps its previous text.
            String size = FileUtils.getTotalSize(fileList);
            cacheSizeText.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The installed versionCode is compared with the server's app code. The dialog opens only when
     * the installed code is strictly lower: installed 12 against server 13 shows the dialog, while
     * 13 against 13 shows the toast.
     */
    public void checkAppUpdate(Context context, AppUpdate appUpdate) {
        try {
            PackageManager manager;
            PackageInfo info;
            manager = context.getPackageManager();
            // Looks up this app's own package info; a lookup failure falls into the catch below,
            // so no dialog and no toast appear.
            info = manager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            int code = info.versionCode;
            if (code < appUpdate.getAppCode()) {
                showUpdateDialog(context, appUpdate);
            } else {
                ToastUtils.show(this, "已是最新版");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(Context context, AppUpdate appUpdate) {
        final CustomDialog dialog = new CustomDialog(context, R.style.round_corner_dialog, R.layout.dialog_update);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is the screen width minus 80 pixels, and the height is two thirds of that
        // width using integer division. For example, a 1080-wide screen gives 1000 by 666.
        int size = AppUtils.getScreenWidth(SettingActivity.this) - 80;
        lp.width = size;
        lp.height = size * 2 / 3;
        dialog.getWindow().setAttributes(lp);
        // Not cancelable, so the back key and outside touches do nothing; only the two buttons
        // close the dialog.
        dialog.setCancelable(false);
        View contentView = dialog.getContentView();
        TextView titleText = contentView.findViewById(R.id.tvTitle_dialog_update);
        TextView detailText = contentView.findViewById(R.id.tvContent_dialog_update);
        Button cancelBtn = contentView.findViewById(R.id.btnCancel_dialog_update);
        Button okBtn = contentView.findViewById(R.id.btnOk_dialog_update);
        titleText.setText("版本更新 " + appUpdate.getAppVersion());
        detailText.setText(appUpdate.getAppDetail());
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AppUpdateActivity.class);
                // The download address passed on comes from AppConfig, not from the server's
                // appUpdate data.
                intent.putExtra("softAddress", AppConfig.APK_URL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void requestUpdateInfo(final Context context) {
        AppUpdateRequestBody body = new AppUpdateRequestBody();
        body.type = "0";
        ApiClient.checkAppUpdate(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String jsonResponse) throws JSONException {
                Gson gson = new Gson();
                ResponseObject resp = gson.fromJson(jsonResponse, ResponseObject.class);
                // Only status 200 is handled. Other statuses and network errors (onError is empty)
                // leave appUpdate as it was, so the row keeps saying the app is current.
                if (resp.getStatus() == 200) {
                    // The data object is serialised back to JSON and parsed again to turn it into
                    // an AppUpdate.
                    appUpdate = gson.fromJson(gson.toJson(resp.getData()), AppUpdate.class);

                    if (appUpdate != null) {
                        PackageManager manager;
                        PackageInfo info;
                        manager = context.getPackageManager();
                        try {
                            info = manager.getPackageInfo(SettingActivity.this.getApplicationContext().getPackageName(), 0);
                            int code = info.versionCode;
                            if (code < appUpdate.getAppCode()) {
                                // Only the hint icon is shown here; the update dialog waits until
                                // the user taps the upgrade row.
                                findViewById(R.id.iv_update_hint).setVisibility(View.VISIBLE);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * The server's logout reply is ignored in both outcomes; local logout in the click handler
     * does not depend on it.
     */
    private void requestLogout(final Context context) {
        ApiClient.logout(context, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String jsonResponse) throws JSONException {
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }
}
