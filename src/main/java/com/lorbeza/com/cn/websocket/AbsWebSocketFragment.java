package com.lorbeza.com.cn.websocket;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorbeza.com.cn.websocket.message.SendError;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;

/**
 * A page that uses the shared chat socket: it connects when shown with a logged-in user and
 * receives every frame while it exists.
 */
public abstract class AbsWebSocketFragment extends Fragment implements ChatSocket.Listener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatSocket.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatSocket.connect(getActivity());
    }

    @Override
    public void onDestroy() {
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

    /** A frame this page sent could not go out, on the main thread. */
    @Override
    public void onSendMessageError(SendError error) {
    }
}
