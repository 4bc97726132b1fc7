package com.lorbeza.com.cn.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Gets the push SDK's bind result (declared in the manifest) and hands the ids on as the "com.push.update"
 * broadcast that HomeActivity reads. The broadcast is sticky, so a Home opened later (after login) still gets them.
 */
public class PushIdReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        if (errorCode != 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("channelId", channelId);
        Intent intent = new Intent("com.push.update");
        intent.setPackage(context.getPackageName());
        intent.putExtra("BD_PUSH_UPDATE", bundle);
        context.sendStickyBroadcast(intent);
    }
}
