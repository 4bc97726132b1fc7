/*
 * Serves as the entry screen. It checks a fixed permission list, and once every permission is
 * granted it creates a folder on external storage and starts push with the manifest's api_key. It
 * then either opens the home screen when no user is stored, or logs in automatically with the
 * stored mobile and password. Missing permissions are requested, and the result callback repeats
 * the same setup. A successful auto-login saves the returned user, sets the login flag, posts an
 * event and opens home. A failed one shows a toast and, through the handler, opens the login
 * screen.
 */
package com.lorbeza.com.cn.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.entity.LoginRequestBody;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.PermissionUtils;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.util.MetaDataUtils;
import com.lorbeza.com.cn.util.ConfigManager;
import com.lorbeza.com.cn.view.dialog.LoadingDialog;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;

public class SplashActivity extends BasicActivity {

    private static final String logTag = SplashActivity.class.getSimpleName();

    /**
     * Only the entries in this list not yet granted are requested, so a later launch asks only for
     * what is still missing.
     */
    private static String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is initialised before the permission check, so it runs on every launch
        // whichever path follows.
        ConfigManager.getInstance().init(getApplicationContext());

        String[] deniedPermissions = PermissionUtils.filterDenied(getApplicationContext(), this, requiredPermissions);
        // A null array and an empty array both mean nothing is left to request, so the setup runs
        // at once.
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            File dirFile = new File(rootPath + "/com_xy_magic");
            if (!dirFile.exists()) {
                // mkdir creates only the last path level, and its result is not checked.
                dirFile.mkdir();
            }
            PushManager.startWork(getApplicationContext(), 0,
                    MetaDataUtils.getMetaData(this, "api_key"));


            UsersVO user = UserUtils.getUser(this);
            if (user == null) {
                // Without a stored user the app goes straight to the home screen, not to login.
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                autoLogin(this, user);
            }
        } else {
            // The activity stays open with no content set until onRequestPermissionsResult
            // arrives.
            PermissionUtils.requestPermissions(this, deniedPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log(logTag, "requestCode: " + requestCode);
        Logger.log(logTag, "permissions: " + Arrays.toString(permissions));
        Logger.log(logTag, "grantResults: " + Arrays.toString(grantResults));
        boolean denied = false;
        // Results are checked only for request code 1. Any other code leaves denied false and
        // follows the granted path. A single non-granted entry is enough to mark the whole request
        // as denied.
        if (requestCode == 1) {
            for (int grantedResult : grantResults) {
                if (grantedResult != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                }
            }
        }
        // On denial the toast is shown and the activity finishes below, with no new request.
        if (denied){
            ToastUtils.show(this, "权限不够");
        } else{
            File dirFile = new File(Environment.getExternalStorageDirectory().getPath() + "/com_xy_magic");
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            PushManager.startWork(getApplicationContext(), 0,
                    MetaDataUtils.getMetaData(this, "api_key"));
            UsersVO user = UserUtils.getUser(this);
            // Returns before the finish() below, because autoLogin's callbacks finish the activity
            // themselves once login succeeds or fails.
            if (user != null) {
                autoLogin(this, user);
                return;
            }
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    /**
     * Created as a field initialiser while the activity is constructed, so it posts to the main
     * thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // auto login failed
                case 1001:
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    private void autoLogin(final Context context, final UsersVO user) {
        // The loading dialog is dismissed first in both callbacks, before any navigation.
        final Dialog dialog = LoadingDialog.create(context);
        dialog.show();
        LoginRequestBody body = new LoginRequestBody();
        body.mobile = user.getMobile();
        body.password = user.getPassword();
        ApiClient.login(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String jsonResponse) throws JSONException {
                dialog.dismiss();
                Gson gson = new Gson();
                ResponseObject resp = gson.fromJson(jsonResponse, ResponseObject.class);
                if (resp.getStatus() == 200) {
                    UsersVO loginUser = gson.fromJson(gson.toJson(resp.getData()), UsersVO.class);
                    try {
                        // The returned user gets the locally stored password copied in before it
                        // is saved, so the next launch can send it again.
                        loginUser.setPassword(user.getPassword());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SpUtils.putString(context, "user_info", gson.toJson(loginUser));
                    SpUtils.putBoolean(context, "login", true);

                    EventBusHelper.post(new EventMessage(100331));

                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.show(context, "登录失效，请重新登录");
                    // Failure goes through handler message 1001 rather than starting LoginActivity
                    // here; onError takes the same route.
                    handler.sendEmptyMessage(1001);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                dialog.dismiss();
                volleyError.printStackTrace();
                ToastUtils.show(context, "登录失效，请重新登录");
                handler.sendEmptyMessage(1001);
            }
        });
    }
}
