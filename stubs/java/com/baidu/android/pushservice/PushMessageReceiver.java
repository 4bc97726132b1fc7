// Stand-in for the Baidu push SDK's PushMessageReceiver (com.baidu.android.pushservice): the app's subclass, declared in its manifest for the action "com.baidu.android.pushservice.action.RECEIVE", gets the bind result of PushManager.startWork in onBind.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        onBind(context, intent.getIntExtra("error_code", 0), null, intent.getStringExtra("user_id"),
                intent.getStringExtra("channel_id"), intent.getStringExtra("request_id"));
    }

    /** The bind result: error code 0 with the user id and channel id of this install (the stand-in knows no app id: null). */
    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);
}
