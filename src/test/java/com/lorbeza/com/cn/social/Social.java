/*
 * Shared steps of the social tests: driving HomeActivity's community tab, its fragments, popup
 * menu and lists under Robolectric, and acting as a second user through Peer. Peer logs in over
 * the backend's HTTP API with post, keeps the returned token, and opens its own WebSocket to the
 * chat server; frames it receives queue up until await takes them. frame and body build the JSON
 * maps both sides exchange, and befriend combines a socket request with an HTTP accept. Most UI
 * helpers idle the main looper after acting, so posted work has run before the caller checks.
 */
package com.lorbeza.com.cn.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.ChatActivity;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.fragment.ChatFragment;
import com.lorbeza.com.cn.fragment.ChatListFragment;
import com.lorbeza.com.cn.fragment.ContactsFragment;
import com.lorbeza.com.cn.util.DesEncryptor;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The social job tests' shared steps: the app's screens, and another user played here. */
final class Social {

    /**
     * Parsed replies and frames come back as maps in which every JSON number is a Double, which is
     * why callers compare against 200.0 or Double.valueOf.
     */
    static final Gson GSON = new Gson();

    private Social() {
    }

    /**
     * setup runs the activity through create, start and resume; idling then runs whatever those
     * posted.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The fragment of this type shown somewhere in the activity (nested fragments included). */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Asserts on a miss, so callers never get null.
        T found = find(activity.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    /**
     * Depth-first: each fragment is checked, then its child fragments, before moving on to the
     * next; the first match wins.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T inner = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The community tab's chat area, on its page 0 (recent chats) or 1 (contacts). */
    static void community(HomeActivity home, int page) throws Exception {
        // The fragment can be attached before its view exists, so both are waited for before the
        // view is used.
        home.findViewById(R.id.community).performClick();
        Jobs.waitUntil(() -> find(home.getSupportFragmentManager(), ChatFragment.class) != null
                && find(home.getSupportFragmentManager(), ChatFragment.class).getView() != null);
        // Page 0 taps the latest tab; any other value taps contacts.
        fragment(home, ChatFragment.class).getView().findViewById(page == 0 ? R.id.tv_latest : R.id.tv_contacts).performClick();
        layout();
    }

    static ListView recentChats(HomeActivity home) {
        return (ListView) fragment(home, ChatListFragment.class).getView().findViewById(R.id.lv_contacts);
    }

    /** Contacts page, search the name, tap the user: the chat with them. */
    static ChatActivity openChat(HomeActivity home, String name) throws Exception {
        community(home, 1);
        View page = fragment(home, ContactsFragment.class).getView();
        ListView tree = (ListView) page.findViewById(R.id.listview);
        // The contact tree loads from the server, so the search runs only once it has rows.
        Jobs.waitUntil(() -> tree.getAdapter().getCount() > 0);
        ((EditText) page.findViewById(R.id.search)).setText(name);
        // The first row is tapped after the search text is set, so the name must bring the wanted
        // user to the top.
        row(tree, 0).findViewById(R.id.id_treenode_label).performClick();
        return Jobs.next(home, ChatActivity.class);
    }

    /** The recent chats page's "+" menu, then its item (0 start a group chat, 1 add a friend). */
    static void menu(HomeActivity home, int item) throws Exception {
        community(home, 0);
        fragment(home, ChatListFragment.class).getView().findViewById(R.id.tv_menu).performClick();
        // The popup is read back from the shadow application, as the latest one shown, and must be
        // showing before its item is tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap((ListView) popup.getContentView().findViewById(R.id.lv_menu), item);
    }

    /** Types the text and taps send. */
    static void send(Activity chat, int input, String text) {
        ((EditText) chat.findViewById(input)).setText(text);
        // Idling lets the send handler and anything it posts run before the caller inspects the
        // list or the socket.
        chat.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The frame another user's app sends: a message typed (action 2, 6) or a friend request (5) to this receiver. */
    static String frame(int action, String senderId, String receiverId, String text, String extand) {
        // Only msg, the ids and the action vary; type 1 and messageType 0 are fixed for every
        // frame.
        return GSON.toJson(body("action", action, "extand", extand, "chatMsg", body("type", 1, "msg", text,
                "senderId", senderId, "receiverId", receiverId, "messageType", 0)));
    }

    /** The requester asks over the chat socket, the other user accepts over HTTP: friends. */
    static void befriend(String requesterMobile, String mobile) throws Exception {
        // The requester connects, blocking, so the request frame can go out at once; the accepter
        // is only logged in, for its id and token.
        Peer requester = new Peer(requesterMobile);
        Map<String, Object> accepter = Peer.login(mobile);
        String id = String.valueOf(((Map<?, ?>) accepter.get("data")).get("userId"));
        requester.send(frame(5, requester.userId, id, "friend", "{}"));
        Map<String, Object> r = null;
        // The accept is retried up to 50 times, 50 ms apart (about 2.5 s), until status is 200,
        // since the request frame may not have reached the server when the first call is made.
        for (int i = 0; i < 50 && (r == null || !Double.valueOf(200).equals(r.get("status"))); i++) {
            Thread.sleep(50);
            r = post("/user/operFriend", body("acceptUserId", id, "sendUserId", requester.userId, "operType", 1),
                    (String) accepter.get("authorization"));
        }
        // If all tries fail, r holds the last reply and this assertion reports it.
        assertEquals(200.0, r.get("status"));
        requester.close();
    }

    /** Lets the windows lay out (lists make their rows, pagers their pages). */
    static void layout() {
        // Three 50 ms steps, 150 ms of looper time, with posted layout work run after each.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The row the list shows at this position (bound by its adapter). */
    static View row(ListView list, int position) {
        // With a null convertView the adapter inflates and binds a fresh row on each call, so
        // clicks on it run the listeners the adapter binds, not those of an on-screen row.
        return list.getAdapter().getView(position, null, list);
    }

    /** A tap on the list's row. */
    static void tap(ListView list, int position) {
        // The item id comes from the list, so item click listeners get the same arguments as for a
        // real tap.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** chatMsg of a frame. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> msg(Map<String, Object> frame) {
        return (Map<String, Object>) frame.get("chatMsg");
    }

    /**
     * Arguments alternate key and value: body("a", 1, "b", 2) gives {a=1, b=2}. A repeated key
     * keeps its last value, and an odd count throws on the missing value.
     */
    static Map<String, Object> body(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A backend call with this token: the reply as a map. */
    static Map<String, Object> post(String path, Map<String, Object> body, String token) throws Exception {
        // Server address from AppConfig plus the API path, as the app uses.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.SERVER_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Login calls pass a null token and send no Authorization header.
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            // The payload is wrapped in the envelope the backend expects, with the path repeated
            // as serviceName.
            out.write(GSON.toJson(body("appCode", "IFAPP0001", "serviceName", path, "version", "v1000", "body", body))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // For statuses of 400 and up the error stream is read instead, so a failing reply is still
        // returned as a map.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() { }.getType());
        }
    }

    /** The other user of a job: a chat socket of their own and the backend's HTTP API with their token. */
    static final class Peer extends WebSocketClient {
        /**
         * Both come from the login reply's data and authorization fields.
         */
        final String userId;
        final String token;
        /**
         * Filled on the socket's thread by onMessage and drained on the test thread by await,
         * hence a blocking queue.
         */
        private final LinkedBlockingQueue<String> frames = new LinkedBlockingQueue<>();

        Peer(String mobile) throws Exception {
            this(login(mobile));
        }

        private Peer(Map<String, Object> login) throws Exception {
            // The user id goes in the socket URL's query.
            super(URI.create(AppConfig.CHAT_SOCKET_URL + "?userId=" + ((Map<?, ?>) login.get("data")).get("userId")));
            userId = String.valueOf(((Map<?, ?>) login.get("data")).get("userId"));
            token = (String) login.get("authorization");
            // Waits up to 5 s for the socket to open and fails the test otherwise.
            if (!connectBlocking(5, TimeUnit.SECONDS)) fail("peer socket did not open");
        }

        static Map<String, Object> login(String mobile) throws Exception {
            // Every test account uses the same password, encrypted with the app's DesEncryptor
            // before it is sent.
            return post("/user/login", body("mobile", mobile, "password", DesEncryptor.encrypt("123456")), null);
        }

        Map<String, Object> call(String path, Map<String, Object> body) throws Exception {
            return post(path, body, token);
        }

        /** The first frame received (waiting up to 10 s) that matches, as a map; earlier ones are dropped. */
        Map<String, Object> await(Predicate<Map<String, Object>> match) throws Exception {
            // Polls in 100 ms slices up to a 10 s deadline, idling the main looper each turn so
            // the app keeps working while the test waits. Frames that do not match are discarded,
            // so two awaits on the same action take successive frames.
            long end = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < end) {
                String f = frames.poll(100, TimeUnit.MILLISECONDS);
                shadowOf(Looper.getMainLooper()).idle();
                Map<String, Object> m = f == null ? null : GSON.fromJson(f, new TypeToken<Map<String, Object>>() { }.getType());
                if (m != null && match.test(m)) return m;
            }
            // fail throws, so the return after it is never reached.
            fail("no matching frame reached user " + userId);
            return null;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            // Runs on the socket's own thread; the frame is only queued here and parsed later in
            // await.
            frames.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
            // Errors are printed and not rethrown; a failure shows up as an await that times out.
            ex.printStackTrace();
        }
    }
}
