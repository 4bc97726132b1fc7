// Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice): startWork binds this install to a channel id and a user id (made once per API key, kept in the "lorbeza_push" preferences) and hands them to the app as a sticky broadcast "com.push.update" within this package, whose Bundle extra "BD_PUSH_UPDATE" holds the Strings "userId" and "channelId".
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.security.SecureRandom;

public class PushManager {
    public static final String ACTION_UPDATE = "com.push.update";
    public static final String EXTRA_UPDATE = "BD_PUSH_UPDATE";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Binds and delivers the ids. The broadcast is sticky, so a receiver registered later (after
     * login) still gets the ids when it registers.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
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
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("channelId", channelId);
        Intent intent = new Intent(ACTION_UPDATE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(EXTRA_UPDATE, bundle);
        app.sendStickyBroadcast(intent);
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
