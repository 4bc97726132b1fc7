package com.lorbeza.com.cn.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.event.EventBusHelper;
import com.lorbeza.com.cn.event.EventMessage;
import com.lorbeza.com.cn.message.MessageType;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.websocket.message.SendError;
import com.lorbeza.com.cn.websocket.message.WebSocketMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The one connection to the chat server, shared by every AbsWebSocket page. It is opened for the
 * logged-in user (AppConfig.CHAT_SOCKET_URL + "?userId=<id>"); every text frame received is handed,
 * on the main thread, to the open pages, and a friend request frame is also posted as
 * EventMessage 100001.
 */
public final class ChatSocket {

    /** A page that receives the frames. */
    public interface Listener {
        void onMessageResponse(WebSocketMessage message);

        void onSendMessageError(SendError error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final List<Listener> listeners = new ArrayList<>();

    private static WebSocketClient client;

    private static String clientUserId;

    private ChatSocket() {
    }

    public static synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the connection for the logged-in user unless it is already open or opening for that
     * user. Without a logged-in user any connection is closed.
     */
    public static synchronized void connect(Context context) {
        UsersVO user = UserUtils.getUser(context);
        String userId = user == null ? null : user.getUserId();
        if (userId == null) {
            close();
            return;
        }
        if (client != null && userId.equals(clientUserId) && !client.isClosing() && !client.isClosed()) {
            return;
        }
        close();
        clientUserId = userId;
        client = new WebSocketClient(URI.create(AppConfig.CHAT_SOCKET_URL + "?userId=" + userId)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                dispatch(new WebSocketMessage(text));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        };
        client.connect();
    }

    public static synchronized void close() {
        if (client != null) {
            client.close();
            client = null;
            clientUserId = null;
        }
    }

    /**
     * Sends a text frame. If there is no open connection, the listener hears onSendMessageError
     * on the main thread.
     */
    public static void send(String text, final Listener listener) {
        WebSocketClient current;
        synchronized (ChatSocket.class) {
            current = client;
        }
        try {
            if (current == null) {
                throw new IllegalStateException("no connection");
            }
            current.send(text);
        } catch (RuntimeException e) {
            final SendError error = new SendError(SendError.NOT_CONNECTED, "not connected to the chat server");
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendMessageError(error);
                }
            });
        }
    }

    private static void dispatch(final WebSocketMessage message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<Listener> pages;
                synchronized (ChatSocket.class) {
                    pages = new ArrayList<>(listeners);
                }
                for (Listener page : pages) {
                    page.onMessageResponse(message);
                }
                if (isFriendRequest(message)) {
                    EventBusHelper.post(new EventMessage<>(100001, message));
                }
            }
        });
    }

    /**
     * ChatListFragment turns every EventMessage 100001 into a friend request row. The accepter's
     * answer to a request (extand "200") is not one.
     */
    private static boolean isFriendRequest(WebSocketMessage message) {
        try {
            JSONObject frame = new JSONObject(message.getPayload());
            return frame.optInt("action") == MessageType.PULL_FRIEND.type && !"\"200\"".equals(frame.optString("extand"));
        } catch (Exception e) {
            return false;
        }
    }
}
