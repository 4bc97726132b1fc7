/*
 * Sends the app's HTTP requests through one shared Volley queue: postJson posts the JSON of a
 * RequestObject's data to the server, uploadFiles sends it as a multipart form with files, and
 * requestExternal issues a plain GET to any URL. Each path logs when AppConfig.logEnabled and
 * hands the response text to ApiCallback.onSuccess, or the error to onError. postJson also stores
 * any token the server returns, and on HTTP 401 or 403 it clears the saved login and opens the
 * login screen instead of reporting the error. Each send method calls getRequestQueue before it
 * reads the static queue field directly.
 */
package com.lorbeza.com.cn.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.AppManager;
import com.lorbeza.com.cn.activity.LoginActivity;
import com.lorbeza.com.cn.entity.RequestObject;
import com.lorbeza.com.cn.util.Logger;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.squareup.okhttp.MediaType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequest
{
    /**
     * Created lazily on first use and then shared by every request this class sends.
     */
    private static RequestQueue requestQueue = null;

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context lets the static queue outlive the Activity that first called
            // in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * 发送json
     *
     * @param context  Context
     * @param url      url
     * @param data     key value
     * @param callback callback
     * @throws Exception Exception
     */
    public static void postJson(final Context context, String url, RequestObject data, final ApiClient.ApiCallback callback) throws Exception {
        final Gson gson = new Gson();
        // Called for its side effect: it makes sure requestQueue is set before the add at the end
        // of this method.
        getRequestQueue(context);
        if (AppConfig.logEnabled)
            Logger.debug("VolleyRequest", "volley请求:  " + gson.toJson(data));
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject jsonObject) {
                try {
                    if (AppConfig.logEnabled)
                        Logger.debug("VolleyRequest", "VolleyRequest response =" + jsonObject);

                    // opt gives null when the key is absent, so the stored token stays unchanged;
                    // a non-string value throws ClassCastException, which the catch below turns
                    // into onError.
                    String token = (String) jsonObject.opt("authorization");
                    if(!TextUtils.isEmpty(token))
                        SpUtils.putString(context, "lorbeza_token", token);
                    // Any exception from the caller's onSuccess, including JSONException, is
                    // caught here and reported as an empty VolleyError through onError.
                    callback.onSuccess(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new VolleyError());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (AppConfig.logEnabled)
                    Logger.error(context, "VolleyRequest", "VolleyRequest error=" + error);

                // networkResponse is null for timeouts and connection failures, so those reach
                // callback.onError. The 403 and 401 branches take the same logout steps and differ
                // only in the toast text; neither calls the callback.
                if(error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    System.out.println("@@@@@ 强制下线 @@@@@");

                    ToastUtils.show(context, "您的账号已经在其他地方登录");

                    SpUtils.remove(context, "user_info");
                    SpUtils.putBoolean(context, "login", false);
                    AppManager.getInstance().finishActivity("HomeActivity");
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                else if(error.networkResponse != null && error.networkResponse.statusCode == 401){

                    ToastUtils.show(context, "登录失效,请重新登录");

                    SpUtils.remove(context, "user_info");
                    SpUtils.putBoolean(context, "login", false);
                    AppManager.getInstance().finishActivity("HomeActivity");
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }else
                    callback.onError(error);
            }
        };

        // Only data.data becomes the request body, although the log above prints the whole
        // RequestObject.
        JSONObject object = new JSONObject(gson.toJson(data.data));
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.POST, url, object, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read each time the request is dispatched, so a token saved by an
                // earlier response is used, and it is sent without a prefix.
                String token = SpUtils.getString2(context, "lorbeza_token");
                Map<String, String> headers = new HashMap<>();
                if(!TextUtils.isEmpty(token))
                    headers.put("Authorization", token);
                return headers;
            }
        };
        // Timeout of 30000 ms with zero retries, so a timed-out POST is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        requestQueue.add(request);
    }

    /**
     * 上传图片
     */
    public static void uploadFiles(final Context context, String url, Map<String, File> files, RequestObject data, final ApiClient.ApiCallback callback) {
        final Gson gson = new Gson();
        if(AppConfig.logEnabled)
            Logger.debug("VolleyRequest","volley请求:  "+gson.toJson(data));
        // Must run before the add at the end, which uses requestQueue directly.
        getRequestQueue(context);
        //创建完成时的监听
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                try {

                    if(AppConfig.logEnabled)
                        Logger.debug("VolleyRequest","VolleyRequest response:  "+response);

                    callback.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(new VolleyError());
                }
            }
        };

        //创建异常时的监听
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(AppConfig.logEnabled)
                    Logger.error(context, "VolleyRequest", "VolleyRequest error="+error);
                callback.onError(error);
                if(AppConfig.logEnabled)
                    error.printStackTrace();
            }
        };

        // The payload travels as one form field named "data" that holds the JSON text; if
        // serialization throws, the map stays empty and the request is still sent.
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("data", new Gson().toJson(data.data));
        } catch (Exception e) {
            e.printStackTrace();
        }

        MultipartRequest multipartRequest = new MultipartRequest(url, errorListener, listener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = SpUtils.getString2(context, "lorbeza_token");
                Map<String, String> headers = new HashMap<>();
                if(!TextUtils.isEmpty(token))
                    headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        multipartRequest.setParams(params);

        String msg = "VolleyRequest request uploadFile:";
        // Each map key becomes the form field name of its file, and every file is declared as
        // image/png whatever its content; a null or empty map sends only the data field.
        if (files != null && !files.isEmpty()) {
            for (String key : files.keySet()) {
                msg = msg + "\n" + key;
                MediaType type = MediaType.parse("image/png");
                multipartRequest.addFilePart(type, key, files.get(key));
            }
        }

        if(AppConfig.logEnabled)
            Logger.info("VolleyRequest", msg);

        // Runs after setParams and every addFilePart call, the order this method keeps.
        multipartRequest.buildEntity();

        // One retry with a 1.0 backoff: the first attempt waits 360000 ms and the retry waits
        // 360000 + 360000 × 1.0 = 720000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(360000, 1, 1.0f));

        requestQueue.add(multipartRequest);
    }

    /**
     * 发送第三方 GET 请求
     */
    public static void requestExternal(final Context context, String url, final ApiClient.ApiCallback callback)  throws Exception{
        getRequestQueue(context);
        if(AppConfig.logEnabled)
            Logger.info("VolleyRequest","第三方请求:  "+url);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            // No token is read or saved here; the JSON is handed to the caller as text.
            public void handleResponse(JSONObject jsonObject) {
                try {
                    if(AppConfig.logEnabled)
                        Logger.debug("VolleyRequest","VolleyRequest response =" + jsonObject);

                    callback.onSuccess(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in postJson, a failure inside onSuccess is reported to the same
                    // callback's onError.
                    callback.onError(new VolleyError());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go straight to the caller, with no logging and no 401/403 logout
                // handling.
                callback.onError(error);
            }
        };

        // A GET with a null body and no Authorization header; the URL already carries any query
        // parameters.
        CachedJsonObjectRequest request = new CachedJsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        // Timeout of 20000 ms with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(request);
    }

}
