/*
 * Checks how the app handles a session the server no longer accepts. The first test logs in, ends
 * the session directly on the server with the token the app stored, and then lets the app make its
 * next request. The app must then show a toast, open LoginActivity, finish the screen it was on
 * and clear the stored login. The second test runs a local HttpServer that replies with whatever
 * status code the request path names. With it, it checks that 500 and 200 reach the caller's
 * ApiCallback, while 403 is taken over by the session handling and never reaches the caller.
 */
package com.lorbeza.com.cn.profile;


import com.android.volley.VolleyError;
import com.lorbeza.com.cn.AppStart;
import com.lorbeza.com.cn.Jobs;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.activity.HomeActivity;
import com.lorbeza.com.cn.activity.LoginActivity;
import com.lorbeza.com.cn.activity.MessageListActivity;
import com.lorbeza.com.cn.entity.RequestBody;
import com.lorbeza.com.cn.entity.RequestObject;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.request.VolleyRequest;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static com.lorbeza.com.cn.profile.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: HTTP 401 and 403 from the server send the user to log in again with the code's message. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * JUnit calls this before each test method, so Jobs.start() runs once per test.
     */
    @Before
    public void setUp() throws Exception {
        Jobs.start();
    }

    @Test
    public void endedSessionSendsTheUserToLogInAgain() throws Exception {
        // A fresh account from Ui.newAccount has a random 139 mobile and the password 123456, so
        // ending its session here leaves the fixed test accounts logged in.
        HomeActivity home = Jobs.logIn(AppStart.launch(), newAccount(), "123456");
        click(home.findViewById(R.id.mine));
        // The logout goes straight to the API with the token the app saved under "lorbeza_token",
        // so the server drops the session while the app still holds that token.
        post("/user/logout", SpUtils.getString(home, "lorbeza_token"), "{}"); // the server ends the session
        click(home.findViewById(R.id.message_center));
        MessageListActivity page = Jobs.next(home, MessageListActivity.class);
        // The switch to the login screen happens after the failed request returns, so the test
        // polls until the page has a started activity before reading the toast.
        Jobs.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("登录失效,请重新登录", toast());
        Jobs.next(page, LoginActivity.class);
        // Besides opening LoginActivity, the app must finish the home screen and leave UserUtils
        // with no login and no user.
        assertTrue(home.isFinishing());
        assertFalse(UserUtils.isLogin(page));
        assertNull(UserUtils.getUser(page));
    }

    @Test
    public void onlyTheSessionCodesLogOutOtherErrorsReachTheScreen() throws Exception {
        HomeActivity home = Jobs.logIn(AppStart.launch(), newAccount(), "123456");
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", x -> {
            byte[] body = "{\"status\":0,\"msg\":\"\"}".getBytes(); // no authorization field
            // Example: a request to "/403" gets status 403; every path gets the same body, so the
            // status code is the only thing that differs between calls.
            x.sendResponseHeaders(Integer.parseInt(x.getRequestURI().getPath().substring(1)), body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            List<String> heard = new ArrayList<>();
            // The callback records what reaches the screen in order: "success", or "error"
            // followed by the status code.
            ApiClient.ApiCallback screen = new ApiClient.ApiCallback() {
                public void onSuccess(String data) { heard.add("success"); }
                public void onError(VolleyError e) { heard.add("error " + e.networkResponse.statusCode); }
            };
            String url = "http://" + HOST + ":" + server.getAddress().getPort() + "/";
            RequestObject request = new RequestObject(home, "IFAPP0001", "/user/pass", "v1000");
            request.data.body = new RequestBody();

            // A 500 must reach onError and leave the user logged in.
            VolleyRequest.postJson(home, url + "500", request, screen);
            Jobs.waitUntil(() -> !heard.isEmpty());
            assertEquals("[error 500]", heard.toString());
            assertTrue(UserUtils.isLogin(home));
            VolleyRequest.postJson(home, url + "200", request, screen);
            // The wait is on a second entry, because the list already holds the entry for the 500
            // reply.
            Jobs.waitUntil(() -> heard.size() > 1);
            assertEquals("[error 500, success]", heard.toString());

            VolleyRequest.postJson(home, url + "403", request, screen); // logged in on another phone
            // A 403 is treated as a session code: instead of a callback, the app starts another
            // activity.
            Jobs.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals("您的账号已经在其他地方登录", toast());
            Jobs.next(home, LoginActivity.class);
            assertTrue(home.isFinishing());
            assertFalse(UserUtils.isLogin(home));
            assertEquals("[error 500, success]", heard.toString()); // the screen's own error message is not shown
        } finally {
            // stop(0) sits in finally and waits no seconds, so the server's port is released even
            // when an assertion fails.
            server.stop(0);
        }
    }
}
