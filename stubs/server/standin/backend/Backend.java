// Stand-in for the app's servers: API + weather (:8081), file store (:8087), images + APK (:8088), device reports (:8084), chat socket (:8082).
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * One in-memory replacement for the servers the app talks to, on 127.0.0.1. State lives only while it runs;
 * seed data comes from backend-data.json beside this class (accounts alice/bob/carol, password 123456).
 *
 * <p>:8081 POST &lt;path&gt; with {"appCode","serviceName","version","body":{..}} and header "Authorization: &lt;token&gt;"
 * (multipart /user/uploadFile: field "data" + file parts, "Bearer &lt;token&gt;"); answers
 * {"status","msg","data","authorization"}; a path acting for a user answers HTTP 401 to a missing or unknown token.
 * POST /feedback/reply {"id","feedbackResponse"} stands for the back office: it answers a feedback and marks it handled.
 * GET /weather/query?appkey=&amp;city=&amp;location=lat,lng answers like the weather API it replaces.
 * <br>:8087 GET /group1/&lt;path&gt; (avatars, uploads); :8088 GET /&lt;path&gt; (plant pictures) and /upload/apk/app.apk.
 * <br>:8082 ws://127.0.0.1:8082/chat?userId=&lt;id&gt; relays DataContent frames unchanged: action 2 to chatMsg.receiverId,
 * 6 to the group receiverId's members but the sending socket, 5 to receiverId (kept as a friend request) or, with
 * extand "\"200\"", to senderId; frames for a user with no socket wait until one connects.
 *
 * <p>Report call, what devices send through their gateway (for a gateway stand-in or a person):
 * <pre>
 * POST http://127.0.0.1:8084/report   (JSON)
 * {"mac":"&lt;device mac&gt;", "gatewayMac":"&lt;gateway mac, used when mac is absent&gt;",
 *  "humidity":55, "temperature":23.5 (deg C), "light":8000 (lux), "battery":80 (%), "waterBase":0 (0 = water in the base),
 *  "waterFault":true, "notice":"text for the owner", "done":["&lt;command id&gt;", ...]}      all but the mac optional
 * -&gt; {"status":200,"deviceId":"..","alerts":[alerts raised now],"commands":[commands the app saved, still to carry out]}
 * </pre>
 * A report stamps the device's last record time, keeps its readings and a monitor record, marks the "done" commands
 * carried out (status 2), and raises an alert plus a notice for the owner when a reading leaves the plant's range
 * (battery under 20 %, humidity, temperature, light) or waterFault is true; unknown mac: status 404.
 */
public class Backend {

    static final String HOST = System.getProperty("lorbeza.host", "127.0.0.1");
    static final int API = 8081, FILES = 8087, IMAGES = 8088, REPORT = 8084, CHAT = 8082;
    static final int SINGLE_CHAT = 2, PULL_FRIEND = 5, GROUP_CHAT = 6, PASS = 1;
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("/user/login", "/user/register", "/user/forget",
            "/user/verify", "/user/verify/email", "/user/logout", "/app/update", "/notify/list", "/plant/list", "/plant/plantId",
            "/plant/listNearby", "/type/list"));
    static final Type MAP = new TypeToken<Map<String, Object>>() { }.getType();
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    private static Backend running;

    final Map<String, Object> seed;
    final SecureRandom random = new SecureRandom();
    long seq;
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>(), devices = new LinkedHashMap<>(),
            groups = new LinkedHashMap<>();
    final List<Map<String, Object>> plants, alerts = new ArrayList<>(), commands = new ArrayList<>(),
            monitors = new ArrayList<>(), notices = new ArrayList<>(), feedback = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), currentGateway = new HashMap<>();
    final Map<String, Set<String>> friends = new HashMap<>(), requests = new HashMap<>();
    final Set<String> activeAlerts = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<WebSocket, String> sockets = new HashMap<>();
    final Map<String, List<String>> offline = new HashMap<>();
    final List<HttpServer> servers = new ArrayList<>();
    WebSocketServer chat;

    public static synchronized Backend start() throws Exception {
        if (running == null) {
            Backend b = new Backend();
            b.open();
            running = b;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        Backend b = start();
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        log("ready: api :8081, files :8087, images :8088, report :8084, chat ws :8082/chat (host " + HOST + ")");
        Thread.currentThread().join();
    }

    public void stop() {
        synchronized (Backend.class) {
            if (running == this) running = null;
        }
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        try {
            if (chat != null) chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        chat = null;
        log("stopped");
    }

    @SuppressWarnings("unchecked")
    Backend() throws Exception {
        System.setProperty("java.awt.headless", "true");
        try (InputStreamReader in = new InputStreamReader(Backend.class.getResourceAsStream("backend-data.json"),
                StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, MAP);
        }
        for (Map<String, Object> u : list(seed.get("users"))) {
            Map<String, Object> user = newUser(s(u, "username"), s(u, "mobile"), s(u, "email"), des(s(u, "password")));
            user.put("nickname", s(u, "nickname"));
            user.put("orgId", u.get("orgId"));
        }
        plants = list(seed.get("plants"));
        Map<String, Integer> colors = new HashMap<>();
        for (Map<String, Object> t : list(seed.get("types"))) colors.put(s(t, "id"), Integer.decode(s(t, "color")));
        for (Map<String, Object> p : plants) {
            String id = s(p, "plantId");
            int rgb = colors.getOrDefault(s(p, "category"), 0x2E7D32);
            p.put("headImg", "upload/plant/" + id + ".png");
            p.put("imgs", "upload/plant/" + id + "_1.png;upload/plant/" + id + "_2.png");
            files.put("upload/plant/" + id + ".png", png(rgb));
            files.put("upload/plant/" + id + "_1.png", png(new Color(rgb).brighter().getRGB()));
            files.put("upload/plant/" + id + "_2.png", png(new Color(rgb).darker().getRGB()));
        }
        files.put("upload/apk/app.apk", apk());
        for (Map<String, Object> d : list(seed.get("devices"))) {
            Map<String, Object> owner = byName(s(d, "owner"));
            Map<String, Object> gw = byMac(s(d, "gateway"));
            Map<String, Object> dev = newDevice(d, s(owner, "userId"), gw == null ? null : s(gw, "deviceId"));
            if (gw == null) currentGateway.put(s(owner, "userId"), s(dev, "deviceId"));
        }
    }

    void open() throws Exception {
        serve(API, this::onApi);
        serve(FILES, x -> onFile(x, true));
        serve(IMAGES, x -> onFile(x, false));
        serve(REPORT, x -> {
            Map<String, Object> r = "/report".equals(x.getRequestURI().getPath())
                    ? report(parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                    : no(404, "POST /report only");
            log("report " + x.getRequestURI().getPath() + " -> " + r.get("status"));
            json(x, 200, r);
        });
        CountDownLatch started = new CountDownLatch(1);
        chat = new WebSocketServer(new InetSocketAddress(HOST, CHAT)) {
            @Override
            public void onOpen(WebSocket c, ClientHandshake h) {
                String rd = h.getResourceDescriptor();
                String uid = query(rd.contains("?") ? rd.substring(rd.indexOf('?') + 1) : "").get("userId");
                if (!rd.startsWith("/chat") || blank(uid)) {
                    c.close(1008, "userId needed: /chat?userId=<id>");
                    return;
                }
                synchronized (Backend.this) {
                    sockets.put(c, uid);
                    List<String> queued = offline.remove(uid);
                    log("chat: user " + uid + " connected" + (queued == null ? "" : ", " + queued.size() + " queued frames"));
                    if (queued != null) for (String f : queued) c.send(f);
                }
            }

            @Override
            public void onClose(WebSocket c, int code, String reason, boolean remote) {
                synchronized (Backend.this) {
                    String uid = sockets.remove(c);
                    if (uid != null) log("chat: user " + uid + " left");
                }
            }

            @Override
            public void onMessage(WebSocket c, String text) {
                synchronized (Backend.this) {
                    relay(c, text);
                }
            }

            @Override
            public void onError(WebSocket c, Exception e) {
                log("chat error: " + e);
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        chat.setReuseAddr(true);
        chat.start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("chat socket did not start on " + CHAT);
    }

    interface Handler {
        void handle(HttpExchange x) throws Exception;
    }

    void serve(int port, Handler h) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        s.createContext("/", x -> {
            try {
                synchronized (this) {
                    h.handle(x);
                }
            } catch (Exception e) {
                e.printStackTrace();
                json(x, 500, no(500, String.valueOf(e)));
            } finally {
                x.close();
            }
        });
        s.start();
        servers.add(s);
    }

    // ---------------------------------------------------------------- app server (:8081)

    void onApi(HttpExchange x) throws Exception {
        String path = x.getRequestURI().getPath();
        if ("/weather/query".equals(path)) {
            Map<String, Object> w = weather(query(x.getRequestURI().getRawQuery()));
            log("GET " + path + " " + x.getRequestURI().getRawQuery() + " -> " + w.get("status"));
            json(x, 200, w);
            return;
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) auth = auth.substring(7);
        String me = auth == null ? null : tokens.get(auth);
        byte[] raw = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object[]> parts = type.startsWith("multipart/") ? multipart(raw, type) : null;
        Map<String, Object> envelope = parse(parts == null ? new String(raw, StandardCharsets.UTF_8)
                : parts.containsKey("data") ? new String((byte[]) parts.get("data")[1], StandardCharsets.UTF_8) : "");
        Map<String, Object> body = map(envelope.get("body"));
        Map<String, Object> r;
        int http = 200;
        if (!OPEN.contains(path) && me == null) {
            r = no(401, "登录失效,请重新登录");
            http = 401;
        } else {
            r = "/user/uploadFile".equals(path) ? upload(parts, me) : api(path, body, me, auth);
            if (r == null) {
                r = no(404, "unknown service " + path);
                http = 404;
            }
        }
        r.putIfAbsent("authorization", "");
        String shown = GSON.toJson(body);
        log(x.getRequestMethod() + " " + path + " user=" + me + " " + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown)
                + " -> " + http + "/" + r.get("status"));
        json(x, http, r);
    }

    Map<String, Object> api(String path, Map<String, Object> b, String me, String token) throws Exception {
        Map<String, Object> user = me == null ? null : users.get(me);
        switch (path) {
            // accounts
            case "/user/verify":
            case "/user/verify/email": {
                String account = s(b, "mobile");
                if (blank(account)) return no(400, "请输入账号");
                // The code only goes to this process's log and nothing is delivered to the
                // account. A tester must read it from the console before calling /user/register,
                // /user/forget or /user/mobile, and it stays valid until one of them uses it.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(account, code);
                log((path.endsWith("email") ? "[E-MAIL to " : "[SMS to ") + account + "] 验证码 " + code);
                return ok(null);
            }
            case "/user/register": {
                String account = s(b, "mobile");
                if (blank(account) || blank(s(b, "password"))) return no(400, "账号或密码为空");
                if (byAccount(account) != null) return no(409, "该账号已注册");
                if (!useCode(account, s(b, "verifyCode"))) return no(400, "验证码错误");
                // The app names the account it registered with "mobile", e-mail address or not.
                Map<String, Object> u = newUser(account, account, account.contains("@") ? account : null, s(b, "password"));
                u.put("nickname", account);
                u.put("orgId", seed.get("newUserOrg"));
                return ok(vo(u));
            }
            case "/user/forget": {
                Map<String, Object> u = byAccount(s(b, "mobile"));
                if (u == null) return no(404, "账号不存在");
                if (blank(s(b, "password"))) return no(400, "密码为空");
                if (!useCode(s(b, "mobile"), s(b, "verifyCode"))) return no(400, "验证码错误");
                u.put("password", s(b, "password"));
                return ok(null);
            }
            case "/user/login": {
                Map<String, Object> u = byAccount(s(b, "mobile"));
                if (u == null || !Objects.equals(u.get("password"), s(b, "password"))) return no(400, "账号或密码错误");
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, s(u, "userId"));
                Map<String, Object> r = ok(vo(u));
                r.put("authorization", t);
                return r;
            }
            case "/user/logout":
                if (token != null) tokens.remove(token);
                return ok(null);
            case "/user/pass": {
                if (!Objects.equals(user.get("password"), des(s(b, "oldPass")))) return no(400, "原密码错误");
                if (blank(s(b, "newPass"))) return no(400, "新密码为空");
                user.put("password", des(s(b, "newPass")));
                return ok(null);
            }
            case "/user/mobile": {
                String mobile = s(b, "mobile");
                if (!Objects.equals(user.get("password"), s(b, "pass"))) return no(400, "密码错误");
                Map<String, Object> other = byAccount(mobile);
                if (other != null && other != user) return no(409, "该手机号已被使用");
                if (!useCode(mobile, s(b, "verifyCode"))) return no(400, "验证码错误");
                user.put("mobile", mobile);
                return ok(vo(user));
            }
            case "/user/uploadFaceBase64": {
                if (b.get("nickname") != null) user.put("nickname", s(b, "nickname"));
                if (b.get("email") != null) user.put("email", s(b, "email"));
                String img = s(b, "headPortrait");
                if (!blank(img)) {
                    byte[] bytes = Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
                    boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
                    user.put("headPortrait", store(bytes, jpeg ? "jpg" : "png"));
                }
                Map<String, Object> r = vo(user);
                r.put("password", user.get("password"));
                return ok(r);
            }
            case "/user/push":
                user.put("pushUserId", s(b, "pushUserId"));
                user.put("pushChannelId", s(b, "pushChannelId"));
                return ok(null);
            // friends and groups
            case "/user/getUsers": {
                List<Object> all = new ArrayList<>();
                for (Map<String, Object> u : users.values()) all.add(vo(u));
                return ok(m("users", all, "orgs", seed.get("orgs")));
            }
            case "/user/myFriends": {
                List<Object> r = new ArrayList<>();
                for (String id : friends.getOrDefault(who(b, "userId", me), Collections.emptySet()))
                    r.add(m("friendUserId", id, "friendUsername", users.get(id).get("username")));
                return ok(r);
            }
            case "/user/search": {
                String name = s(b, "friendUserName");
                for (Map<String, Object> u : users.values())
                    if (!blank(name) && (name.equals(u.get("username")) || name.equals(u.get("nickname")))) {
                        if (s(u, "userId").equals(who(b, "myUserId", me))) return no(400, "不能添加自己为好友");
                        return ok(vo(u));
                    }
                return no(404, "用户不存在");
            }
            case "/user/queryFriend": {
                List<Object> r = new ArrayList<>();
                for (String id : requests.getOrDefault(who(b, "myUserId", me), Collections.emptySet())) r.add(vo(users.get(id)));
                return ok(r);
            }
            case "/user/operFriend": {
                String accepter = who(b, "acceptUserId", me), sender = s(b, "sendUserId");
                Set<String> pending = requests.getOrDefault(accepter, new HashSet<>());
                if (!pending.remove(sender)) return no(404, "没有该好友请求");
                if (PASS == (int) num(b.get("operType"), PASS)) {
                    friends.computeIfAbsent(accepter, k -> new LinkedHashSet<>()).add(sender);
                    friends.computeIfAbsent(sender, k -> new LinkedHashSet<>()).add(accepter);
                }
                return ok(null);
            }
            case "/user/createGroupChat": {
                Set<String> members = new LinkedHashSet<>();
                for (String id : String.valueOf(b.get("ids")).replaceAll("[\\[\\]\" ]", "").split(","))
                    if (users.containsKey(id)) members.add(id);
                members.add(who(b, "myUserId", me));
                if (members.size() < 2) return no(400, "请选择要加入群聊的好友");
                StringBuilder name = new StringBuilder();
                for (String id : members) name.append(name.length() == 0 ? "" : "、").append(label(users.get(id)));
                String id = next();
                groups.put(id, m("groupId", id, "groupName", name.toString(), "members", new ArrayList<>(members)));
                return ok(m("groupId", id, "groupName", name.toString()));
            }
            // app, feedback, notices
            case "/app/update": {
                Object app = map(seed.get("app")).get(blank(s(b, "type")) ? "0" : s(b, "type"));
                return app == null ? no(404, "没有该类型的版本") : ok(app);
            }
            case "/feedback/save": {
                if (blank(s(b, "feedbackContent"))) return no(400, "请输入内容");
                Map<String, Object> f = m("id", next(), "userId", who(b, "userId", me), "feedbackContent",
                        s(b, "feedbackContent"), "type", s(b, "type"), "status", 0, "createTime", now());
                feedback.add(f);
                return ok(f);
            }
            case "/feedback/list":
                return ok(newestFirst(select(feedback, "userId", who(b, "userId", me))));
            case "/feedback/reply": // the back office answers a feedback, which marks it handled
                for (Map<String, Object> f : feedback)
                    if (f.get("id").equals(s(b, "id"))) {
                        f.put("feedbackResponse", s(b, "feedbackResponse"));
                        f.put("status", 1);
                        return ok(f);
                    }
                return no(404, "没有该反馈");
            case "/notify/list":
                return ok(newestFirst(select(notices, "userId", me)));
            // plants
            case "/plant/list": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> p : plants)
                    if ((blank(s(b, "category")) || s(b, "category").equals(s(p, "category")))
                            && (blank(s(b, "plantId")) || s(b, "plantId").equals(p.get("plantId")))) r.add(p);
                return ok(r);
            }
            case "/plant/plantId": {
                Map<String, Object> p = plant(s(b, "plantId"));
                return p == null ? no(404, "植物不存在") : ok(p);
            }
            case "/plant/listNearby":
                return ok(select(plants, "cityCode", s(b, "cityCode")));
            case "/type/list": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> t : list(seed.get("types"))) r.add(m("id", t.get("id"), "name", t.get("name")));
                return ok(r);
            }
            // devices
            case "/mapping/gateway": {
                Map<String, Object> g = byField("macBluetooth", s(b, "bluetoothMac"));
                if (g != null && !g.get("userId").equals(me)) return no(409, "该设备已被其他用户绑定");
                return ok(null);
            }
            case "/device/save": {
                boolean gateway = "0".equals(s(b, "mainType"));
                Map<String, Object> gw = devices.get(s(b, "gatewayId"));
                if (!gateway && gw == null) return no(404, "网关不存在");
                if (blank(s(b, "mac"))) return no(400, "缺少设备mac");
                Map<String, Object> d = byMac(s(b, "mac"));
                String owner = gateway ? me : s(gw, "userId");
                if (d == null) {
                    d = newDevice(b, owner, gateway ? null : s(gw, "deviceId"));
                } else {
                    for (Map<String, Object> n : devices.values()) if (n == d || s(d, "deviceId").equals(n.get("gatewayId"))) n.put("userId", owner);
                    if (!gateway) d.put("gatewayId", s(gw, "deviceId"));
                    if (!blank(s(b, "bluetoothMac"))) d.put("macBluetooth", s(b, "bluetoothMac"));
                }
                if (gateway) currentGateway.put(owner, s(d, "deviceId"));
                return ok(view(d));
            }
            case "/location/save": {
                Map<String, Object> d = byMac(s(b, "mac"));
                if (d == null) return no(404, "设备不存在");
                for (String k : new String[]{"lon", "lat", "cityCode", "cityName"}) if (b.get(k) != null) d.put(k, s(b, k));
                return ok(null);
            }
            case "/device/gateway": {
                String uid = who(b, "userId", me);
                Map<String, Object> g = devices.get(currentGateway.get(uid));
                return ok(g == null || !uid.equals(g.get("userId")) ? null : view(g));
            }
            case "/device/gateways": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> d : devices.values())
                    if (isGateway(d) && d.get("userId").equals(who(b, "userId", me))) r.add(view(d));
                return ok(r);
            }
            case "/device/switch": {
                Map<String, Object> g = devices.get(s(b, "deviceId"));
                String uid = who(b, "userId", me);
                if (g == null || !isGateway(g) || !g.get("userId").equals(uid)) return no(404, "网关不存在");
                currentGateway.put(uid, s(g, "deviceId"));
                return ok(view(g));
            }
            case "/device/list": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> d : select(new ArrayList<>(devices.values()), "gatewayId", s(b, "deviceId"))) r.add(view(d));
                return ok(r);
            }
            case "/device/listByCity": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> d : devices.values())
                    if (!isGateway(d) && d.get("lat") != null && Objects.equals(s(d, "cityCode"), s(b, "cityCode"))) r.add(view(d));
                return ok(r);
            }
            case "/device/config":
            case "/device/gatewayConfig": {
                Map<String, Object> d = devices.get(s(b, "deviceId"));
                if (d == null) return no(404, "设备不存在");
                String[][] names = {{"deviceAlia"}, {"isAutoCheck"}, {"soil"}, {"manage"}, {"plantId"}, {"ledEnable"},
                        {"powerType"}, {"aiParam"}, {"ledStartTime"}, {"ledEndTime"}, {"diameter"}, {"isErase"},
                        {"ledBrightness", "ledLevel"}, {"duration", "timingDuration"}, {"manageStartTime", "timingStartTime"}};
                for (String[] n : names) if (b.get(n[0]) != null) d.put(n[n.length - 1], b.get(n[0]));
                if (isGateway(d) && b.get("deviceAlia") != null) d.put("deviceName", b.get("deviceAlia"));
                return ok(view(d));
            }
            case "/device/mornitor":
                return ok(daily(s(b, "deviceId")));
            case "/device/exception": {
                Map<String, Object> d = devices.get(s(b, "deviceId"));
                if (d == null) return no(404, "设备不存在");
                if ("1".equals(s(b, "waterOverflow"))) alert(d, 5, "用户反馈：浇水溢出");
                if ("1".equals(s(b, "plantWithered"))) alert(d, 2, "用户反馈：植物枯萎");
                return ok(null);
            }
            // commands and alerts
            case "/command/save": {
                Map<String, Object> c = map(b.get("command"));
                Map<String, Object> d = devices.get(s(c, "deviceId"));
                if (d == null || blank(s(c, "code"))) return no(404, "设备不存在");
                String content = String.valueOf(c.get("content"));
                // kept as the frame handed down to the device: its MAC, the code, the minute of the day (hex), the content
                Calendar at = Calendar.getInstance();
                String frame = s(d, "mac") + s(c, "code") + String.format("%04x", at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE)) + content;
                Map<String, Object> cmd = m("id", next(), "code", s(c, "code"), "userId", who(c, "userId", me),
                        "deviceId", s(d, "deviceId"), "content", frame, "status", 1, "createTime", now(at.getTime()));
                commands.add(cmd);
                if ("16".equals(cmd.get("code"))) {
                    d.put("switchStatus", content.startsWith("01"));
                    if (content.length() >= 4 && content.startsWith("01")) d.put("ledLevel", Integer.parseInt(content.substring(2, 4), 16));
                }
                return ok(cmd);
            }
            case "/command/list": {
                List<Map<String, Object>> r = select(commands, "deviceId", s(b, "deviceId"));
                java.util.regex.Matcher mt = java.util.regex.Pattern.compile("(\\d{4})-(\\d{1,2})").matcher(String.valueOf(b.get("date")));
                if (mt.find()) {
                    String month = String.format("%s-%02d", mt.group(1), Integer.parseInt(mt.group(2)));
                    r.removeIf(c -> !s(c, "createTime").startsWith(month));
                }
                return ok(r);
            }
            case "/abnormal/single":
            case "/abnormal/all": {
                List<Object> r = new ArrayList<>();
                String type = s(b, "type");
                String uid = who(b, "userId", me);
                for (Map<String, Object> a : newestFirst(alerts))
                    if ((path.endsWith("single") ? a.get("deviceId").equals(s(b, "deviceId")) : a.get("userId").equals(uid))
                            && !Objects.equals(a.get("status"), 2) && (blank(type) || "0".equals(type) || type.equals(s(a, "type"))))
                        r.add(a);
                return ok(r);
            }
            case "/abnormal/status": {
                int status = (int) num(b.get("status"), 1), n = 0;
                Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(b.get("ids")).split(";")));
                for (Map<String, Object> a : alerts)
                    if (ids.contains(s(a, "id")) && a.get("userId").equals(me)) {
                        a.put("status", status);
                        n++;
                    }
                return ok(n);
            }
            default:
                return null;
        }
    }

    Map<String, Object> upload(Map<String, Object[]> parts, String me) throws Exception {
        if (parts == null) return no(400, "multipart/form-data expected");
        List<String> paths = new ArrayList<>();
        for (Object[] p : parts.values()) {
            if (p[0] == null) continue;
            String name = (String) p[0];
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "";
            paths.add(store((byte[]) p[1], ext.isEmpty() ? "bin" : ext.toLowerCase()));
        }
        if (paths.isEmpty()) return no(400, "没有文件");
        log("upload by user " + me + ": " + paths);
        return ok(String.join(";", paths));
    }

    /** Keeps bytes in the file store and answers their path after group1/. */
    String store(byte[] bytes, String ext) {
        // Stored bytes stay in memory only and are never checked or converted. An upload's type
        // comes only from its file name's extension, and an avatar's from its first two bytes.
        String path = "M00/00/00/" + next() + "." + ext;
        files.put("group1/" + path, bytes);
        return path;
    }

    // ---------------------------------------------------------------- weather

    Map<String, Object> weather(Map<String, String> q) {
        if (blank(q.get("appkey"))) return m("status", 101, "msg", "APPKEY为空或不存在", "result", "");
        Map<String, Object> found = null;
        String city = q.get("city");
        double best = 150;
        for (Map<String, Object> w : list(seed.get("weather"))) {
            if (!blank(city)) {
                if (city.replaceAll("市$", "").equals(w.get("city"))) found = w;
            } else if (q.get("location") != null && q.get("location").contains(",")) {
                String[] ll = q.get("location").split(",");
                double lat = num(ll[0], Double.NaN), lng = num(ll[1], Double.NaN);
                double dy = lat - num(w.get("lat"), 0), dx = (lng - num(w.get("lng"), 0)) * Math.cos(Math.toRadians(lat));
                double km = Math.sqrt(dx * dx + dy * dy) * 111.2;
                if (km < best) {
                    best = km;
                    found = w;
                }
            }
        }
        if (found == null) return m("status", blank(city) && blank(q.get("location")) ? 201 : 202,
                "msg", blank(city) && blank(q.get("location")) ? "城市和城市ID和城市代号都为空" : "城市不存在", "result", "");
        // Every condition comes unchanged from the seed record. Only the date, weekday and update
        // time follow the clock, so unlike a live weather service the answer for a city never
        // changes while this runs.
        Map<String, Object> r = new LinkedHashMap<>(found);
        r.remove("lat");
        r.remove("lng");
        Date now = new Date();
        r.put("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
        r.put("week", new SimpleDateFormat("EEEE", Locale.CHINA).format(now));
        r.put("updatetime", now());
        return m("status", 0, "msg", "ok", "result", r);
    }

    // ---------------------------------------------------------------- files (:8087 group1/..., :8088 the rest)

    void onFile(HttpExchange x, boolean store) throws Exception {
        String key = x.getRequestURI().getPath().substring(1);
        byte[] bytes = key.startsWith("group1/") == store ? files.get(key) : null;
        log("GET :" + (store ? FILES : IMAGES) + "/" + key + " -> " + (bytes == null ? 404 : 200));
        if (bytes == null) {
            send(x, 404, "text/plain", ("not found: " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        send(x, 200, ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream", bytes);
    }

    // ---------------------------------------------------------------- device reports (:8084)

    Map<String, Object> report(Map<String, Object> b) {
        String mac = blank(s(b, "mac")) ? s(b, "gatewayMac") : s(b, "mac");
        Map<String, Object> d = byMac(mac);
        if (d == null) return no(404, "unknown device " + mac);
        String id = s(d, "deviceId");
        Object done = b.get("done");
        if (done instanceof List) for (Object c : (List<?>) done)
            for (Map<String, Object> cmd : commands) if (String.valueOf(c).equals(s(cmd, "id"))) cmd.put("status", 2);
        d.put("lastRecordTime", now());
        Double humidity = b.get("humidity") == null ? null : num(b.get("humidity"), 0);
        Double temperature = b.get("temperature") == null ? null : num(b.get("temperature"), 0);
        Double light = b.get("light") == null ? null : num(b.get("light"), 0);
        Double battery = b.get("battery") == null ? null : num(b.get("battery"), 0);
        if (humidity != null) d.put("humidity", String.valueOf(Math.round(humidity)));
        if (temperature != null) d.put("temperature", String.valueOf(Math.round(temperature * 10)));
        if (light != null) d.put("light", String.valueOf(Math.round(light)));
        if (battery != null) d.put("batteryQuantity", String.valueOf(Math.round(battery)));
        if (b.get("waterBase") != null) d.put("waterBaseEnable", (int) num(b.get("waterBase"), 1));
        if (humidity != null || temperature != null || light != null || battery != null)
            monitors.add(m("deviceId", id, "humidity", d.getOrDefault("humidity", "0"),
                    "temperature", d.getOrDefault("temperature", "0"), "light", d.get("light"),
                    "batteryQuantity", d.get("batteryQuantity"), "createTime", now()));
        List<Object> raised = new ArrayList<>();
        Map<String, Object> p = plant(s(d, "plantId"));
        check(d, 1, battery, 20, null, "电量过低", "%", raised);
        if (p != null) {
            check(d, 2, humidity, num(p.get("minHumidity"), 0), num(p.get("maxHumidity"), 100), "湿度", "%", raised);
            check(d, 3, temperature, num(p.get("minTemperature"), -50), num(p.get("maxTemperature"), 60), "温度", "℃", raised);
            check(d, 4, light, num(p.get("minLight"), 0), num(p.get("maxLight"), 1e6), "光照", "lux", raised);
        }
        if (b.get("waterFault") != null) {
            String key = id + ":5";
            if (!Boolean.TRUE.equals(b.get("waterFault"))) activeAlerts.remove(key);
            else if (activeAlerts.add(key)) raised.add(alert(d, 5, "浇水失败，请检查水座和阀门"));
        }
        if (!blank(s(b, "notice")) && d.get("userId") != null) notice(s(d, "userId"), label(d) + "：" + s(b, "notice"));
        List<Object> pending = new ArrayList<>();
        for (Map<String, Object> c : commands) {
            Map<String, Object> target = devices.get(s(c, "deviceId"));
            if (Objects.equals(c.get("status"), 1) && (target == d || id.equals(target.get("gatewayId")))) pending.add(c);
        }
        return m("status", 200, "msg", "ok", "deviceId", id, "alerts", raised, "commands", pending);
    }

    /** Raises an alert when the value leaves [min, max] (max null: only a low limit) and was inside before. */
    void check(Map<String, Object> d, int type, Double v, double min, Double max, String what, String unit, List<Object> raised) {
        if (v == null) return;
        String key = d.get("deviceId") + ":" + type;
        boolean low = v < min, high = max != null && v > max;
        if (!low && !high) {
            activeAlerts.remove(key);
            return;
        }
        if (!activeAlerts.add(key)) return;
        String shown = (v == Math.rint(v) ? String.valueOf(v.longValue()) : String.valueOf(v)) + unit;
        String msg = max == null ? what + "(" + shown + ")" : what + (low ? "过低" : "过高") + "(" + shown + ")，适宜范围 "
                + fmt(min) + "-" + fmt(max) + unit;
        raised.add(alert(d, type, msg));
    }

    Map<String, Object> alert(Map<String, Object> d, int type, String msg) {
        Map<String, Object> a = m("id", next(), "deviceId", d.get("deviceId"), "deviceName", d.get("deviceName"),
                "deviceAlia", d.get("deviceAlia"), "errorMsg", msg, "type", type, "status", 0, "createTime", now(),
                "userId", d.get("userId"));
        alerts.add(a);
        if (d.get("userId") != null) notice(s(d, "userId"), label(d) + "：" + msg);
        log("alert " + d.get("deviceId") + ": " + msg);
        return a;
    }

    void notice(String userId, String content) {
        notices.add(m("id", next(), "userId", userId, "title", "设备提醒", "content", content, "createTime", now()));
    }

    /** Monitor records of a device averaged per day, the last eight days that have records, oldest first. */
    List<Object> daily(String deviceId) {
        TreeMap<String, double[]> days = new TreeMap<>();
        for (Map<String, Object> r : select(monitors, "deviceId", deviceId)) {
            double[] sum = days.computeIfAbsent(s(r, "createTime").substring(0, 10), k -> new double[3]);
            sum[0] += num(r.get("humidity"), 0);
            sum[1] += num(r.get("temperature"), 0);
            sum[2]++;
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, double[]> e : days.entrySet()) {
            double[] v = e.getValue();
            out.add(m("deviceId", deviceId, "humidity", String.valueOf(Math.round(v[0] / v[2])),
                    "temperature", String.valueOf(Math.round(v[1] / v[2])), "createTime", e.getKey() + " 00:00:00"));
        }
        return out.subList(Math.max(0, out.size() - 8), out.size());
    }

    // ---------------------------------------------------------------- chat socket (:8082)

    void relay(WebSocket from, String text) {
        // Frames pass through unchanged and nothing is kept beyond memory. A frame that is not
        // JSON parses to an empty map, so its action is -1 and, having no receiverId, it reaches
        // nobody.
        Map<String, Object> frame = parse(text), msg = map(frame.get("chatMsg"));
        int action = (int) num(frame.get("action"), -1);
        String owner = sockets.get(from), sender = s(msg, "senderId"), receiver = s(msg, "receiverId");
        List<String> to = new ArrayList<>();
        if (action == GROUP_CHAT) {
            Map<String, Object> g = groups.get(receiver);
            if (g != null) for (Object id : (List<?>) g.get("members")) to.add(String.valueOf(id));
        } else if (action == PULL_FRIEND && "\"200\"".equals(frame.get("extand"))) {
            to.add(sender);
        } else if (receiver != null) {
            to.add(receiver);
            if (action == PULL_FRIEND && owner != null && !owner.equals(receiver) && users.containsKey(receiver))
                requests.computeIfAbsent(receiver, k -> new LinkedHashSet<>()).add(owner);
        }
        log("chat: action " + action + " from user " + owner + " to " + to);
        for (String uid : to) {
            boolean online = false;
            for (Map.Entry<WebSocket, String> e : sockets.entrySet())
                if (e.getValue().equals(uid)) {
                    online = true;
                    if (e.getKey() != from) e.getKey().send(text);
                }
            if (!online) offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(text);
        }
    }

    // ---------------------------------------------------------------- records

    String next() {
        return String.valueOf(++seq);
    }

    Map<String, Object> newUser(String username, String mobile, String email, String password) {
        String id = next();
        Map<String, Object> u = m("userId", id, "username", username, "mobile", mobile, "email", email,
                "password", password, "createTime", now());
        users.put(id, u);
        return u;
    }

    Map<String, Object> newDevice(Map<String, Object> b, String owner, String gatewayId) {
        String id = next();
        Map<String, Object> d = m("deviceId", id, "userId", owner, "gatewayId", gatewayId, "createTime", now(),
                "open", false, "switchStatus", false);
        for (String k : new String[]{"deviceName", "deviceAlia", "mac", "plantId", "cityCode", "cityName", "lat", "lon"})
            if (b.get(k) != null) d.put(k, s(b, k));
        if (!blank(s(b, "bluetoothMac"))) d.put("macBluetooth", s(b, "bluetoothMac"));
        for (String k : new String[]{"mainType", "subType", "wifiEnable", "waterEnable", "ledEnable"})
            if (b.get(k) != null) d.put(k, (int) num(b.get(k), 0));
        if (gatewayId != null) {
            Object[] defaults = {"manage", 0, "soil", 0, "powerType", 1, "aiParam", 1.0, "isAutoCheck", 1, "isErase", 1,
                    "timingDuration", 10, "waterBaseEnable", 1};
            for (int i = 0; i < defaults.length; i += 2) d.put((String) defaults[i], defaults[i + 1]);
        }
        devices.put(id, d);
        return d;
    }

    boolean isGateway(Map<String, Object> d) {
        return d.get("gatewayId") == null;
    }

    /** A device as the app reads it: its record plus the plant's ranges and picture, last commands and counts. */
    Map<String, Object> view(Map<String, Object> d) {
        Map<String, Object> v = new LinkedHashMap<>(d);
        v.remove("userId");
        Map<String, Object> p = plant(s(d, "plantId"));
        if (p != null) for (String k : new String[]{"minHumidity", "maxHumidity", "minTemperature", "maxTemperature", "plantName"})
            v.put(k, p.get(k));
        if (p != null) v.put("plantImagePath", p.get("headImg"));
        List<Map<String, Object>> cmds = newestFirst(select(commands, "deviceId", s(d, "deviceId")));
        v.put("commands", cmds.subList(0, Math.min(3, cmds.size())));
        if (isGateway(d)) {
            int nodes = 0, off = 0, abnormal = 0;
            long dayAgo = System.currentTimeMillis() - 24L * 3600 * 1000;
            for (Map<String, Object> n : select(new ArrayList<>(devices.values()), "gatewayId", s(d, "deviceId"))) {
                nodes++;
                if (n.get("lastRecordTime") == null || time(s(n, "lastRecordTime")) < dayAgo) off++;
                for (Map<String, Object> a : alerts) if (a.get("deviceId").equals(n.get("deviceId")) && Objects.equals(a.get("status"), 0)) abnormal++;
            }
            v.put("nodeCount", nodes);
            v.put("offlineCount", off);
            v.put("abnormalCounts", abnormal);
        }
        return v;
    }

    Map<String, Object> vo(Map<String, Object> u) {
        return m("userId", u.get("userId"), "username", u.get("username"), "nickname", u.get("nickname"),
                "mobile", u.get("mobile"), "email", u.get("email"), "headPortrait", u.get("headPortrait"), "orgId", u.get("orgId"));
    }

    String label(Map<String, Object> r) {
        for (String k : new String[]{"deviceAlia", "deviceName", "nickname", "username"}) if (!blank(s(r, k))) return s(r, k);
        return s(r, "userId");
    }

    Map<String, Object> byAccount(String account) {
        if (blank(account)) return null;
        for (Map<String, Object> u : users.values()) if (account.equals(u.get("mobile")) || account.equals(u.get("email"))) return u;
        return null;
    }

    Map<String, Object> byName(String username) {
        for (Map<String, Object> u : users.values()) if (u.get("username").equals(username)) return u;
        return null;
    }

    Map<String, Object> byMac(String mac) {
        return byField("mac", mac);
    }

    Map<String, Object> byField(String key, String value) {
        if (blank(value)) return null;
        for (Map<String, Object> d : devices.values()) if (value.equalsIgnoreCase(s(d, key))) return d;
        return null;
    }

    Map<String, Object> plant(String id) {
        for (Map<String, Object> p : plants) if (p.get("plantId").equals(id)) return p;
        return null;
    }

    boolean useCode(String account, String code) {
        if (code == null || !code.equals(codes.get(account))) return false;
        codes.remove(account);
        return true;
    }

    /** The id a body names under key, else the logged-in user. */
    String who(Map<String, Object> b, String key, String me) {
        return blank(s(b, key)) ? me : s(b, key);
    }

    static List<Map<String, Object>> select(List<Map<String, Object>> all, String key, String value) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> x : all) if (value != null && value.equals(s(x, key))) r.add(x);
        return r;
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
        List<Map<String, Object>> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> ok(Object data) {
        return m("status", 200, "msg", "success", "data", data);
    }

    static Map<String, Object> no(int status, String msg) {
        return m("status", status, "msg", msg);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static Map<String, Object> parse(String text) {
        try {
            Map<String, Object> r = GSON.fromJson(text, MAP);
            return r == null ? new LinkedHashMap<>() : r;
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    /** A value as text; whole numbers without ".0". */
    static String s(Map<String, Object> b, String key) {
        Object v = b == null ? null : b.get(key);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? null : String.valueOf(v);
    }

    static double num(Object v, double otherwise) {
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String now() {
        return now(new Date());
    }

    static String now(Date at) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at);
    }

    static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static Map<String, String> query(String q) {
        Map<String, String> r = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return r;
    }

    /** Parts of a multipart/form-data body: name -> {file name or null, bytes}. */
    static Map<String, Object[]> multipart(byte[] raw, String contentType) {
        Map<String, Object[]> parts = new LinkedHashMap<>();
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String name = headers.replaceAll("(?s).*[^e]name=\"([^\"]*)\".*", "$1");
            String file = headers.contains("filename=\"") ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (file != null) file = new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            parts.put(name, new Object[]{file, content.getBytes(StandardCharsets.ISO_8859_1)});
        }
        return parts;
    }

    static void json(HttpExchange x, int code, Object body) throws java.io.IOException {
        send(x, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] bytes) throws java.io.IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        x.getResponseBody().write(bytes);
    }

    /** The password as util/DesEncryptor sends it (for the plain ones /user/pass gets). */
    static String des(String plain) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("CHANGEME".getBytes(StandardCharsets.UTF_8), "DES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return Base64.getEncoder().encodeToString(c.doFinal(String.valueOf(plain).getBytes(StandardCharsets.UTF_8)));
    }

    /** A placeholder picture: one solid square of the given colour. */
    static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The package download: a small zip standing for the APK. */
    static byte[] apk() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write("Stand-in for the app's update package.\n".getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
