// Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice): startWork binds this install to a channel id and a user id (made once per API key, kept in the "lorbeza_push" preferences; nothing without a key) and delivers the bind result to the PushMessageReceiver that the app's manifest declares.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.security.SecureRandom;

public class PushManager {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Binds and delivers the ids to the receivers the package manager finds in the app's manifest. */
    public static void startWork(Context context, int loginType, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences("lorbeza_push", Context.MODE_PRIVATE);
        String key = String.valueOf(apiKey);
        String userId = prefs.getString("userId:" + key, null);
        String channelId = prefs.getString("channelId", null);
        if (channelId == null) {
            channelId = digits(19);
            prefs.edit().putString("channelId", channelId).apply();
        }
        if (userId == null) {
            userId = digits(18);
            prefs.edit().putString("userId:" + key, userId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(app.getPackageName());
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Intent result = new Intent(intent).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name);
            result.putExtra("error_code", 0);
            result.putExtra("user_id", userId);
            result.putExtra("channel_id", channelId);
            result.putExtra("request_id", digits(9));
            app.sendBroadcast(result);
        }
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder(count);
        sb.append(1 + RANDOM.nextInt(9));
        while (sb.length() < count) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
