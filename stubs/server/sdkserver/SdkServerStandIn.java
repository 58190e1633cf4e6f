// Stand-in for the SDK server, for tests and the README example.
// It is not the real server: a small in-memory HTTP server on 127.0.0.1 that
// speaks the same form-POST + JSON protocol as the SDK's client expects.
// It lives on the tests' class path only. It uses org.json (from the Android
// jar / Robolectric) and plain JDK classes only.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK server, for tests and the README example.
 *
 * <p>All state lives in memory: in the seed {@link JSONObject} given to {@link #start(JSONObject)}
 * (accounts, gifts, config are read and changed in place) and in a few small maps. Every request
 * is handled under one lock, so concurrent requests are safe.
 */
public final class SdkServerStandIn {

    private static final String SEED_RESOURCE = "/sdk_server_seed.json";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String address;
    private final Object lock = new Object();

    /** The server's whole state (changed in place). */
    private final JSONObject state;
    /** username -> time (ms) of the account's first sdk.realName.timing request. */
    private final Map<String, Long> firstTiming = new HashMap<>();
    /** gift id -> how many of its codes have been given out. */
    private final Map<Integer, Integer> codesUsed = new HashMap<>();
    /** username + "|" + gift id -> the code that account got. */
    private final Map<String, String> codesGiven = new HashMap<>();
    private byte[] avatarPng;
    private volatile CountDownLatch gate;

    private SdkServerStandIn(JSONObject state) throws IOException {
        this.state = state;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        this.address = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ------------------------------------------------------------------ public API

    /** Reads and parses the seed data file from the class path; a fresh copy on each call. */
    public static JSONObject seed() {
        try (InputStream in = SdkServerStandIn.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SEED_RESOURCE + " is not on the class path");
            }
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("cannot parse " + SEED_RESOURCE, e);
        }
    }

    /** Starts a server with the {@link #seed()} data. */
    public static SdkServerStandIn start() {
        return start(seed());
    }

    /** Starts a server with the caller's state (used, and changed, in place). */
    public static SdkServerStandIn start(JSONObject seed) {
        if (seed == null) {
            throw new IllegalArgumentException("seed is null");
        }
        try {
            return new SdkServerStandIn(seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The server's base address, e.g. {@code http://127.0.0.1:43125} (no trailing slash). */
    public String address() {
        return address;
    }

    /** Holds every API reply until the gate opens, five seconds at most; null answers at once. */
    public void holdReplies(CountDownLatch gate) {
        this.gate = gate;
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "/";
            }
            if (path.equals("/web") || path.startsWith("/web/")) {
                send(ex, 200, HTML_TYPE, webPage(path, ex.getRequestURI().getRawQuery()));
            } else if (path.equals("/avatar.png")) {
                send(ex, 200, "image/png", avatar());
            } else if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                CountDownLatch held = gate;
                if (held != null) {
                    held.await(5, TimeUnit.SECONDS);
                }
                String reply;
                synchronized (lock) {
                    reply = api(new String(body, StandardCharsets.UTF_8));
                }
                send(ex, 200, JSON_TYPE, reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                send(ex, 200, JSON_TYPE, fail("参数错误").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8",
                        "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException | InterruptedException e) {
            try {
                send(ex, 500, "text/plain; charset=utf-8",
                        String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private byte[] webPage(String path, String rawQuery) {
        String page = path.length() > 5 ? path.substring(5) : "";
        if (page.isEmpty()) {
            page = "web";
        }
        Map<String, String> q;
        try {
            q = parseForm(rawQuery);
        } catch (IllegalArgumentException e) {
            q = new HashMap<>();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><meta charset=\"utf-8\"><title>").append(esc(page))
                .append("</title></head><body><h1>").append(esc(page)).append("</h1>")
                .append("<p>username: ").append(esc(q.getOrDefault("username", ""))).append("</p>")
                .append("<p>appid: ").append(esc(q.getOrDefault("appid", ""))).append("</p>")
                .append("</body></html>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private synchronized byte[] avatar() throws IOException {
        if (avatarPng == null) {
            // No Graphics2D (which may look for a display): set the pixels directly.
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 32; x++) {
                    img.setRGB(x, y, 0x2E7D32);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(img, "png", out)) {
                throw new IOException("no PNG writer");
            }
            avatarPng = out.toByteArray();
        }
        return avatarPng;
    }

    // ------------------------------------------------------------------ protocol

    /** Handles one API POST body; returns the JSON reply text. Called under the lock. */
    private String api(String body) {
        Map<String, String> form;
        try {
            form = parseForm(body);
        } catch (IllegalArgumentException e) {
            return fail("参数错误");
        }
        String service = form.getOrDefault("service", "");
        String appid = form.getOrDefault("appid", "");
        String dataText = form.getOrDefault("data", "");
        String sign = form.get("sign");

        JSONObject apps = state.optJSONObject("apps");
        String appkey = apps == null ? null : apps.optString(appid, null);
        if (appid.isEmpty() || appkey == null || sign == null
                || !md5(service + appid + dataText + appkey).equalsIgnoreCase(sign)) {
            return fail("签名错误");
        }
        JSONObject data;
        try {
            data = new JSONObject(dataText);
        } catch (JSONException e) {
            return fail("参数错误");
        }
        try {
            switch (service) {
                case "sdk.user.login": return login(data);
                case "sdk.user.bindMobile": return bindMobile(data);
                case "sdk.realName.timing": return timing(data);
                case "sdk.activity.getGiftList": return giftList(data);
                case "sdk.activity.getCdk": return getCdk(data);
                case "sdk.activity.userGain": return userGain(data);
                case "sdk.activity.getReward": return getReward(data);
                case "sdk.activity.exchange": return exchange(data);
                case "sdk.activity.my": return my(data);
                case "sdk.activity.wdDetail": return wdDetail(data);
                case "sdk.activity.getBindCode": return bindCode(data);
                default: return fail("未知服务");
            }
        } catch (JSONException e) {
            return fail("参数错误");
        }
    }

    private String login(JSONObject d) throws JSONException {
        JSONObject acc = account(d.optString("username", ""));
        if (acc == null || !acc.optString("password", "").equals(d.optString("password", ""))) {
            return fail("账号或密码错误");
        }
        String uid = acc.optString("uid", "");
        String token = md5(uid + System.nanoTime());
        String sid = md5("sid" + uid + System.nanoTime() + Math.random());
        acc.put("token", token);
        acc.put("sid", sid);
        JSONObject c = config();
        String mobile = acc.optString("mobile", "");
        JSONObject r = new JSONObject();
        r.put("uid", uid);
        r.put("token", token);
        r.put("sid", sid);
        r.put("username", acc.optString("username", ""));
        r.put("mobile", mobile);
        r.put("isBindMobile", mobile.isEmpty() ? 0 : 1);
        r.put("trueName", acc.optString("trueName", ""));
        r.put("idCard", acc.optString("idCard", ""));
        r.put("isTrueName", acc.optInt("isTrueName", 0) == 1 ? 1 : 0);
        r.put("bindWechat", !acc.optString("wechatNick", "").isEmpty());
        r.put("shopState", c.optString("shopState", ""));
        r.put("activityServer", copy(c.optJSONArray("activityServer")));
        r.put("quota", copy(c.optJSONArray("quota")));
        r.put("withdraw", c.optInt("withdraw", 0));
        r.put("newBonus", c.optString("newBonus", ""));
        r.put("newBounsContent", c.optString("newBounsContent", ""));
        return ok(r);
    }

    private String bindMobile(JSONObject d) throws JSONException {
        JSONObject acc = account(d.optString("username", ""));
        if (acc == null) {
            return fail("账号不存在");
        }
        String mobile = d.optString("mobile", "");
        if (!mobile.matches("[0-9]{11}")) {
            return fail("手机号格式错误");
        }
        if (d.optString("code", "").isEmpty()) {
            return fail("验证码错误");
        }
        acc.put("mobile", mobile);
        return ok(new JSONObject().put("mobile", mobile));
    }

    private String timing(JSONObject d) throws JSONException {
        String username = d.optString("username", "");
        JSONObject acc = account(username);
        if (acc == null) {
            return fail("账号不存在");
        }
        long now = System.currentTimeMillis();
        Long first = firstTiming.get(username);
        if (first == null) {
            first = now;
            firstTiming.put(username, first);
        }
        JSONObject r = new JSONObject();
        r.put("username", username);
        r.put("isTrueName", acc.optInt("isTrueName", 0) == 1 ? 1 : 0);
        r.put("onlineTime", (now - first) / 1000L);
        return ok(r);
    }

    private String giftList(JSONObject d) throws JSONException {
        JSONArray gifts = gifts();
        int page = Math.max(0, d.optInt("page", 0));
        int num = d.optInt("num", 10);
        if (num <= 0) {
            num = 10;
        }
        JSONArray list = new JSONArray();
        long from = (long) page * num;
        for (long i = from; i < Math.min(gifts.length(), from + num); i++) {
            JSONObject g = gifts.optJSONObject((int) i);
            if (g == null) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("gId", g.opt("gId"));
            item.put("giftName", g.optString("giftName", ""));
            item.put("giftDetail", g.optString("giftDetail", ""));
            list.put(item);
        }
        JSONObject r = new JSONObject();
        r.put("count", gifts.length());
        r.put("list", list);
        return ok(r);
    }

    private String getCdk(JSONObject d) throws JSONException {
        String username = d.optString("username", "");
        if (account(username) == null) {
            return fail("账号不存在");
        }
        int giftId = d.optInt("giftId", Integer.MIN_VALUE);
        JSONObject gift = null;
        JSONArray gifts = gifts();
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject g = gifts.optJSONObject(i);
            if (g != null && g.has("gId") && g.optInt("gId", Integer.MAX_VALUE) == giftId) {
                gift = g;
                break;
            }
        }
        if (gift == null) {
            return fail("礼包不存在");
        }
        String key = username + "|" + giftId;
        String cdk = codesGiven.get(key);
        if (cdk == null) {
            JSONArray codes = gift.optJSONArray("codes");
            int used = codesUsed.getOrDefault(giftId, 0);
            if (codes == null || used >= codes.length()) {
                return fail("礼包已领完");
            }
            cdk = codes.optString(used, "");
            codesUsed.put(giftId, used + 1);
            codesGiven.put(key, cdk);
        }
        return ok(new JSONObject().put("cdk", cdk));
    }

    private String userGain(JSONObject d) throws JSONException {
        JSONObject acc = account(d.optString("username", ""));
        if (acc == null) {
            return fail("账号不存在");
        }
        JSONObject c = config();
        JSONObject conf = new JSONObject();
        conf.put("rule", c.optString("rule", ""));
        conf.put("shareLink", c.optString("shareLink", ""));
        conf.put("code", c.optString("code", ""));
        conf.put("payBonusStatus", c.optInt("payBonusStatus", 0));

        int roleLevel = acc.optInt("roleLevel", 0);
        JSONArray levels = new JSONArray();
        JSONArray cl = arr(c, "level");
        for (int i = 0; i < cl.length(); i++) {
            JSONObject l = cl.optJSONObject(i);
            if (l == null) {
                continue;
            }
            int id = l.optInt("rewardId", 0);
            JSONObject item = new JSONObject();
            item.put("rewardId", id);
            item.put("levelRoleDay", l.optInt("levelRoleDay", 0));
            item.put("level", l.optInt("level", 0));
            item.put("levelAward", l.optString("levelAward", "0"));
            item.put("levelBackUp", l.optString("levelBackUp", ""));
            item.put("gainState", claimed(acc, 3, id) ? 1
                    : roleLevel >= l.optInt("level", 0) ? 0 : 2);
            levels.put(item);
        }

        double payTotal = acc.optDouble("payTotal", 0);
        JSONArray pays = new JSONArray();
        JSONArray cp = arr(c, "pay");
        for (int i = 0; i < cp.length(); i++) {
            JSONObject p = cp.optJSONObject(i);
            if (p == null) {
                continue;
            }
            int id = p.optInt("rewardId", 0);
            JSONObject item = new JSONObject();
            item.put("rewardId", id);
            item.put("payRoleDay", p.optInt("payRoleDay", 0));
            item.put("pay", p.optInt("pay", 0));
            item.put("payAward", p.optString("payAward", "0"));
            item.put("payBackUp", p.optString("payBackUp", ""));
            item.put("gainState", claimed(acc, 2, id) ? 1
                    : payTotal >= p.optInt("pay", 0) ? 0 : 2);
            pays.put(item);
        }

        JSONObject r = new JSONObject();
        r.put("config", conf);
        r.put("level", levels);
        r.put("pay", pays);
        r.put("new", claimed(acc, 1, 0) ? 1 : 0);
        return ok(r);
    }

    private String getReward(JSONObject d) throws JSONException {
        JSONObject acc = account(d.optString("username", ""));
        if (acc == null) {
            return fail("账号不存在");
        }
        JSONObject c = config();
        int type = d.optInt("rewardType", 0);
        int id;
        String award;
        boolean reached;
        if (type == 1) {
            id = 0;
            award = c.optString("newBonus", "0");
            reached = true;
        } else if (type == 2 || type == 3) {
            id = d.optInt("rewardId", Integer.MIN_VALUE);
            JSONObject reward = null;
            JSONArray list = arr(c, type == 2 ? "pay" : "level");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o != null && o.has("rewardId") && o.optInt("rewardId", Integer.MAX_VALUE) == id) {
                    reward = o;
                    break;
                }
            }
            if (reward == null) {
                return fail("奖励不存在");
            }
            if (type == 2) {
                award = reward.optString("payAward", "0");
                reached = acc.optDouble("payTotal", 0) >= reward.optInt("pay", 0);
            } else {
                award = reward.optString("levelAward", "0");
                reached = acc.optInt("roleLevel", 0) >= reward.optInt("level", 0);
            }
        } else {
            return fail("奖励不存在");
        }
        if (claimed(acc, type, id)) {
            return fail("奖励已领取");
        }
        if (!reached) {
            return fail("未达到领取条件");
        }
        arr(acc, "claimed").put(type + ":" + id);
        double balance = acc.optDouble("balance", 0) + parseAmount(award);
        acc.put("balance", num(balance));
        return ok(new JSONObject().put("bonus", num(balance)));
    }

    private String exchange(JSONObject d) throws JSONException {
        JSONObject acc = account(d.optString("username", ""));
        if (acc == null) {
            return fail("账号不存在");
        }
        int amount = d.optInt("amount", 0);
        if (amount <= 0) {
            return fail("兑换金额错误");
        }
        double balance = acc.optDouble("balance", 0);
        if (amount > balance) {
            return fail("红包余额不足");
        }
        balance -= amount;
        acc.put("balance", num(balance));
        JSONObject rec = new JSONObject();
        rec.put("withdrawMoney", String.valueOf(amount));
        rec.put("applyTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        rec.put("msg", "审核中");
        rec.put("isAllow", 0);
        arr(acc, "withdraws").put(rec);
        return ok(new JSONObject().put("redBagOver", num(balance)));
    }

    private String my(JSONObject d) throws JSONException {
        JSONObject acc = account(d.optString("username", ""));
        if (acc == null) {
            return fail("账号不存在");
        }
        String nick = acc.optString("wechatNick", "");
        JSONObject r = new JSONObject();
        r.put("bonus", num(acc.optDouble("balance", 0)));
        r.put("avatar", nick.isEmpty() ? "" : address + "/avatar.png");
        r.put("nickName", nick);
        return ok(r);
    }

    private String wdDetail(JSONObject d) throws JSONException {
        JSONObject acc = account(d.optString("username", ""));
        if (acc == null) {
            return fail("账号不存在");
        }
        return ok(new JSONObject().put("wdList", copy(arr(acc, "withdraws"))));
    }

    private String bindCode(JSONObject d) throws JSONException {
        JSONObject acc = account(d.optString("username", ""));
        if (acc == null) {
            return fail("账号不存在");
        }
        return ok(new JSONObject().put("code", acc.optString("bindCode", "")));
    }

    // ------------------------------------------------------------------ state helpers

    private JSONObject account(String username) {
        if (username == null || username.isEmpty()) {
            return null;
        }
        JSONArray accounts = state.optJSONArray("accounts");
        if (accounts == null) {
            return null;
        }
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a != null && username.equals(a.optString("username", null))) {
                return a;
            }
        }
        return null;
    }

    private JSONObject config() {
        JSONObject c = state.optJSONObject("config");
        return c == null ? new JSONObject() : c;
    }

    private JSONArray gifts() {
        JSONArray g = state.optJSONArray("gifts");
        return g == null ? new JSONArray() : g;
    }

    /** The array under {@code key}, created (and stored) if missing. */
    private static JSONArray arr(JSONObject o, String key) throws JSONException {
        JSONArray a = o.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        return a;
    }

    private static boolean claimed(JSONObject acc, int type, int id) {
        JSONArray c = acc.optJSONArray("claimed");
        if (c == null) {
            return false;
        }
        String key = type + ":" + id;
        for (int i = 0; i < c.length(); i++) {
            if (key.equals(c.optString(i, null))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray copy(JSONArray a) throws JSONException {
        return a == null ? new JSONArray() : new JSONArray(a.toString());
    }

    private static double parseAmount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A whole amount as an Integer/Long (so it prints without ".0"), else a Double. */
    private static Number num(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) {
            long l = (long) v;
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return (int) l;
            }
            return l;
        }
        return v;
    }

    // ------------------------------------------------------------------ replies

    private static String ok(JSONObject data) {
        return reply(1, "success", data);
    }

    private static String fail(String msg) {
        return reply(0, msg, new JSONObject());
    }

    private static String reply(int code, String msg, JSONObject data) {
        try {
            JSONObject st = new JSONObject();
            st.put("code", code);
            st.put("msg", msg);
            JSONObject r = new JSONObject();
            r.put("state", st);
            r.put("data", data);
            return r.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ small utilities

    /** Parses {@code a=1&b=2} (UTF-8, '+' = space). Throws IllegalArgumentException if bad. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> m = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return m;
        }
        for (String part : text.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : h) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16))
                        .append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
