package com.lorbeza.com.cn.websocket;

import android.os.Bundle;

import com.lorbeza.com.cn.activity.BasicActivity;
import com.lorbeza.com.cn.websocket.message.SendError;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;

/**
 * A screen that uses the shared chat socket: it connects when shown with a logged-in user and
 * receives every frame while it exists.
 */
public abstract class AbsWebSocketActivity extends BasicActivity implements ChatSocket.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatSocket.addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatSocket.connect(this);
    }

    @Override
    protected void onDestroy() {
        ChatSocket.removeListener(this);
        super.onDestroy();
    }

    /** Sends a text frame (a DataContent JSON text). */
    public void sendMessage(String text) {
        ChatSocket.send(text, this);
    }

    /** A frame received, on the main thread. */
    @Override
    public void onMessageResponse(WebSocketMessage message) {
    }

    /** A frame this screen sent could not go out, on the main thread. */
    @Override
    public void onSendMessageError(SendError error) {
    }
}
