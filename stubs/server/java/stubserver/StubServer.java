// Stand-in for the app's backend (app.net.api.ApiUrls: /api/user/*, /api/assist/*, /api/item/*, /uv.json,
// /uplogs.json), which can't be had here: a small working server on the loopback address that keeps each user's
// state and answers from the data files /stubserver/config.json and /stubserver/data.json ("{base}" in them
// becomes this server's base URL). It also serves the files that download jobs fetch (/files/<package>.apk from
// /stubapk/, other names from /stubserver/files/) and a plain square for any icon (/img/<name>.png).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    /** One user's state; public so that tests can read and change it. */
    public static class User {
        public String userid, token, device, vip, isPrompting, day = "";
        public int coins, videos, todayVideos;
        public final Set<String> unlockedAssists = new HashSet<>();
        /** Per position: how many of its reward tasks are done, and the id of the task last handed out (or null). */
        public final Map<String, Integer> tasksDone = new HashMap<>();
        public final Map<String, String> taskHeld = new HashMap<>();
        /** Per task id: how many times its own position asked for it (num=0, as its status screen does on each return). */
        public final Map<String, Integer> taskServed = new HashMap<>();
        /** Guide calls (num=1, no task done) less settlements not yet paired: each video sends both at once. */
        public int unpaired;
    }

    private static final String[] POSITIONS = {"index", "p1", "p2"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject config = load("config.json"), data = load("data.json");
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final List<JsonObject> uv = new CopyOnWriteArrayList<>(), uplogs = new CopyOnWriteArrayList<>(),
            reports = new CopyOnWriteArrayList<>(), requests = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the given port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live app config that get_config answers; change it (or use setConfig) to flip switches. */
    public JsonObject config() {
        return config;
    }

    public synchronized void setConfig(String key, JsonElement value) {
        config.add(key, value);
    }

    /** The live catalogue (user defaults, rewards, reward tasks, skin tabs, skins, assists). */
    public JsonObject data() {
        return data;
    }

    public Collection<User> users() {
        return users.values();
    }

    public User user(String userid) {
        return users.get(userid);
    }

    /** Query parameters of each /uv.json and /uplogs.json call; "data" is parsed JSON when it is a JSON object. */
    public List<JsonObject> uvRecords() {
        return uv;
    }

    public List<JsonObject> uplogRecords() {
        return uplogs;
    }

    /** Each item/report: userid, item_id, type. */
    public List<JsonObject> itemReports() {
        return reports;
    }

    /** Every call received: path and params. */
    public List<JsonObject> requests() {
        return requests;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
                return;
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            JsonObject log = new JsonObject();
            log.addProperty("path", path);
            log.add("params", GSON.toJsonTree(p));
            requests.add(log);
            JsonObject answer = path.equals("/uv.json") ? record(uv, p) : path.equals("/uplogs.json") ? record(uplogs, p)
                    : path.startsWith("/api/") ? api(path.substring(5), p) : null;
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", json(error(404, "接口不存在：" + path)));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(error(500, "服务器错误：" + e)));
        }
    }

    /** The answer envelope for /api/<path>, or null for an unknown path. */
    private JsonObject api(String path, Map<String, String> p) {
        User u = user(p);
        switch (path) {
            case "user/guest_login":
                return ok(userInfo(login(p)));
            case "user/get_config":
                return ok(config);
            case "user/get_user_info":
                return u == null ? denied() : ok(userInfo(u));
            case "user/video_reward":
                return u == null ? denied() : videoReward(u, p);
            case "user/video_guide_config":
                return u == null ? denied() : rewardConfig(u, p);
            case "item/category":
                JsonElement tabs = data.getAsJsonObject("skin_tabs").get(p.getOrDefault("type", ""));
                return ok(tabs == null ? new JsonArray() : tabs);
            case "item/lists":
                return ok(skins(u, s -> str(s, "source").equals(p.get("type")) && str(s, "tab_id").equals(p.get("tab_id"))));
            case "item/recommend":
                return ok(skins(u, s -> "1".equals(str(s, "recommend")) && (p.getOrDefault("type", "").isEmpty() || str(s, "source").equals(p.get("type")))));
            case "item/report":
                if (u == null) return denied();
                JsonObject r = new JsonObject();
                r.addProperty("userid", u.userid);
                r.addProperty("item_id", p.get("item_id"));
                r.addProperty("type", p.get("type"));
                reports.add(r);
                return ok(new JsonObject());
            case "assist/detail":
            case "assist/unlock":
                JsonObject a = null;
                for (JsonElement e : data.getAsJsonArray("assists")) {
                    if (str(e.getAsJsonObject(), "id").equals(p.get("id"))) a = e.getAsJsonObject();
                }
                if (a == null) return error(3007, "该助手不存在或已下架");
                if (path.equals("assist/detail")) return ok(assist(a, u, true));
                if (u == null) return denied();
                u.unlockedAssists.add(str(a, "id"));
                return ok(new JsonObject());
            case "assist/hot":
                return ok(assists(u, a2 -> "1".equals(str(a2, "hot"))));
            case "assist/lists":
                JsonObject list = new JsonObject();
                JsonArray stream = config.getAsJsonObject("ad_code_config").getAsJsonArray("ad_stream");
                list.add("ad_config", stream == null || stream.size() == 0 ? null : stream.get(0));
                list.add("list", assists(u, a2 -> true));
                return ok(list);
            default:
                return null;
        }
    }

    /** Finds or creates the user of this device (equipment; another device param or one shared key when empty). */
    private User login(Map<String, String> p) {
        String device = "";
        for (String key : new String[]{"equipment", "imeil", "device_id"}) {
            if (device.isEmpty()) device = p.getOrDefault(key, "");
        }
        if (device.isEmpty()) device = "no-device-id";
        for (User u : users.values()) {
            if (u.device.equals(device)) return u;
        }
        JsonObject d = data.getAsJsonObject("user");
        User u = new User();
        u.userid = String.valueOf(10001 + users.size());
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.device = device;
        u.vip = str(d, "vip");
        u.isPrompting = str(d, "is_prompting");
        u.coins = d.get("coins").getAsInt();
        users.put(u.userid, u);
        return u;
    }

    private User user(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        return u != null && u.token.equals(p.get("token")) ? u : null;
    }

    private JsonObject userInfo(User u) {
        newDay(u);
        JsonObject d = data.getAsJsonObject("user"), o = new JsonObject(), guide = new JsonObject();
        o.addProperty("userid", u.userid);
        o.addProperty("nickname", String.format(str(d, "nickname"), u.userid));
        o.addProperty("avatar", str(d, "avatar"));
        o.addProperty("token", u.token);
        o.addProperty("config_num", String.valueOf(limit()));
        o.addProperty("look_num", String.valueOf(u.videos));
        o.addProperty("vip", u.vip);
        o.addProperty("total_coin", String.valueOf(u.coins));
        o.addProperty("today_video_num", String.valueOf(u.todayVideos));
        o.addProperty("is_prompting", u.isPrompting);
        guide.addProperty("content", str(d, "guide"));
        // the guide shows until the user has watched a first video
        guide.addProperty("is_guide", u.videos == 0 ? "1" : "0");
        o.add("guide", guide);
        return o;
    }

    /** Adds the video's coins and counts it, up to daily_video_limit a day. */
    private JsonObject videoReward(User u, Map<String, String> p) {
        newDay(u);
        if (u.todayVideos >= limit()) return error(2001, "今日视频次数已用完，明天再来吧");
        JsonObject r = data.getAsJsonObject("reward"), t = new JsonObject(), s = new JsonObject();
        int coin = r.get("video_coin").getAsInt() + ("1".equals(p.get("is_click")) ? r.get("click_coin").getAsInt() : 0);
        u.coins += coin;
        if (u.unpaired-- <= 0) u.videos++;
        u.todayVideos++;
        t.addProperty("ad_type", p.get("ad_type"));
        t.addProperty("ad_video_download_button", str(r, "ad_video_download_button"));
        t.addProperty("count_time", str(r, "count_time"));
        t.addProperty("reward_coin", String.valueOf(coin));
        t.addProperty("reward_coin_txt", String.format(str(r, "reward_coin_txt"), coin));
        t.addProperty("template_id", str(r, "template_id"));
        s.add("settlement_template", t);
        s.addProperty("total_coin", String.valueOf(u.coins));
        s.addProperty("today_video_num", String.valueOf(u.todayVideos));
        s.add("reward_video_ad_task", task(u, "index", false, false));
        return ok(s);
    }

    /**
     * num=1 marks the task last handed out at this position done; answers every position's current task, except that
     * a position whose task was just done gets its next one from the next call on (the app drops the task it answers
     * then, and a later num=1 there must not count as that task done).
     */
    private JsonObject rewardConfig(User u, Map<String, String> p) {
        String position = p.getOrDefault("position", "");
        boolean done = "1".equals(p.get("num")) && u.taskHeld.get(position) != null;
        if (done) {
            u.tasksDone.merge(position, 1, Integer::sum);
            u.taskHeld.put(position, null);
        }
        // a video's guide call counts it when it comes before the video's settlement, so its tasks are the same either way
        if ("1".equals(p.get("num")) && !done && u.unpaired++ >= 0) u.videos++;
        JsonObject c = new JsonObject();
        for (String pos : POSITIONS) {
            c.add(pos, done && pos.equals(position) ? new JsonObject() : task(u, pos, true, pos.equals(position) && "0".equals(p.get("num"))));
        }
        return ok(c);
    }

    /**
     * The position's next undone task from data, once the user has watched its min_videos; {} when none. A CPL
     * task (type 3) counts as authorized once its position has asked for it before (the user came back to it).
     */
    private JsonObject task(User u, String pos, boolean handOut, boolean asked) {
        JsonArray queue = data.getAsJsonObject("reward_tasks").getAsJsonArray(pos);
        int done = u.tasksDone.getOrDefault(pos, 0);
        JsonObject t = queue == null || done >= queue.size() ? null : queue.get(done).getAsJsonObject().deepCopy();
        if (t != null && t.has("min_videos") && u.videos < t.remove("min_videos").getAsInt()) t = null;
        if (handOut) u.taskHeld.put(pos, t == null ? null : str(t, "id"));
        if (t == null) return new JsonObject();
        int served = u.taskServed.getOrDefault(str(t, "id"), 0);
        if (asked) u.taskServed.put(str(t, "id"), served + 1);
        if ("3".equals(str(t, "type"))) t.addProperty("is_authorized", served > 0 ? "1" : "0");
        return t;
    }

    /** Skins from data with this user's progress (videos for type 2, else coins) and the exchange count. */
    private JsonArray skins(User u, Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("skins")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (!which.test(s)) continue;
            int need = Integer.parseInt(str(s, "need")), exchanged = 0;
            int have = u == null ? 0 : "2".equals(str(s, "type")) ? u.videos : u.coins;
            for (JsonObject r : reports) {
                if (str(s, "item_id").equals(str(r, "item_id"))) exchanged++;
            }
            s.addProperty("progress", String.valueOf(Math.min(have, need)));
            s.addProperty("exchange", String.valueOf(Integer.parseInt(str(s, "exchange")) + exchanged));
            s.remove("source");
            s.remove("tab_id");
            s.remove("recommend");
            out.add(s);
        }
        return out;
    }

    private JsonArray assists(User u, Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("assists")) {
            if (which.test(e.getAsJsonObject())) out.add(assist(e.getAsJsonObject(), u, false));
        }
        return out;
    }

    /** AssistDetail or AssistInfo, with this user's unlock state. */
    private JsonObject assist(JsonObject a, User u, boolean detail) {
        JsonObject o = a.deepCopy();
        o.addProperty("is_unlock", u != null && u.unlockedAssists.contains(str(a, "id")) ? "1" : "0");
        o.remove("hot");
        for (String key : detail ? new String[]{"id", "sort", "sub_title", "type"} : new String[]{"score", "down_rate", "description", "down_path"}) {
            o.remove(key);
        }
        if (detail) o.addProperty("assist_id", str(a, "id"));
        return o;
    }

    private JsonObject record(List<JsonObject> to, Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            JsonElement v;
            try {
                v = JsonParser.parseString(e.getValue());
            } catch (RuntimeException notJson) {
                v = null;
            }
            if (v != null && v.isJsonObject()) {
                o.add(e.getKey(), v);
            } else {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
        to.add(o);
        return ok(null);
    }

    /** Serves a download file, whole or the asked byte range. */
    private void file(HttpExchange ex, String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name.endsWith(".apk") ? "/stubapk/" + name : "/stubserver/files/" + name);
        if (in == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        byte[] b = in.readAllBytes();
        in.close();
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        int status = 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m.matches()) {
            int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(m.group(2)), b.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            b = Arrays.copyOfRange(b, from, to + 1);
            status = 206;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
        } else {
            send(ex, status, type, b);
        }
    }

    /** A plain square, its colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), name.hashCode() | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private byte[] json(JsonObject o) {
        return GSON.toJson(o).replace("{base}", baseUrl()).getBytes(UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return p;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return p;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = error(1, "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject denied() {
        return error(401, "登录已失效，请重新登录");
    }

    private int limit() {
        return Integer.parseInt(str(config, "daily_video_limit"));
    }

    private static void newDay(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.day)) {
            u.day = today;
            u.todayVideos = 0;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject load(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
