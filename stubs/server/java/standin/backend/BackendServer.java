package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the app's backend and the analytics SDK's collector (not the real services): a small
 * JDK HTTP server on 127.0.0.1 with an in-memory store seeded from stubs/server/seed.json. The app
 * reaches it through the `academy.server` system property, which HttpRequest and HttpPoster use in
 * place of the scheme, host and port of every URL. Each answer is computed from the request and the
 * store, in the envelope the app parses: {"code":200,"data":{"result":…,"other":…}}.
 */
public class BackendServer {

    /**
     * When "true", the user that a device's first login makes is an approved counsellor (type "2",
     * serverStatus "2"): the review of an application is the real backend's work.
     */
    public static final String COUNSELLOR_PROPERTY = "academy.counsellor";

    /** The header in which the app sends its device id with every request. */
    static final String DEVICE_HEADER = "deviceID";

    interface Route {
        Object answer(Request request) throws Exception;
    }

    /** One request: its path, form and query parameters, uploaded files, and the user of its device. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String device;
        /** The Cookie header, as sent. */
        String cookie;
        final byte[] body;
        /** The files of a multipart form, by part name; their file names are in params under that name. */
        public final Map<String, byte[]> files = new HashMap<>();
        JSONObject user;

        Request(String path, Map<String, String> params, String device, byte[] body) {
            this.path = path;
            this.params = params;
            this.device = device;
            this.body = body;
        }

        String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }
    }

    private static BackendServer shared;

    private JSONObject store;
    private final Map<String, JSONObject> usersByDevice = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<String> collected = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    private int nextUserId = 10001;

    private BackendServer() throws IOException {
        addRoutes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        reset();
    }

    /**
     * The one server, started on a free port of 127.0.0.1 at the first call. Call it before the
     * app is created (a test's @BeforeClass), so that the app's start already reaches it.
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = new BackendServer();
        }
        return shared.pointAppHere();
    }

    /** Back to the seeded store with no users, requests or posts, and the app's URLs pointed here. */
    public synchronized BackendServer reset() throws IOException {
        File seed = new File(System.getProperty("basedir", "."), "stubs/server/seed.json");
        store = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        usersByDevice.clear();
        requests.clear();
        collected.clear();
        return pointAppHere();
    }

    /** This server's own address, for URLs that the app fetches without HttpRequest (pictures). */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private BackendServer pointAppHere() {
        System.setProperty("academy.server", address());
        return this;
    }

    /** The in-memory store: collections by name, as seeded and as changed by requests. */
    public JSONObject store() {
        return store;
    }

    /** The users made by login, keyed by device. */
    public Map<String, JSONObject> users() {
        return usersByDevice;
    }

    /** The requests answered so far, oldest first. */
    public List<Request> requests() {
        return requests;
    }

    /** What the analytics SDK posted, unzipped. */
    public List<String> collected() {
        return collected;
    }

    private void addRoutes() {
        routes.put("/outer/user/login", this::login);
        routes.put("/outer/conf/upgrade", r -> store.get("upgrade"));
        routes.put("/owner/user/getMyInfo", this::myInfo);
        routes.put("/owner/user/update", this::updateUser);
        routes.put("/outer/conf/adImg", r -> store.get("banners"));
        // Each job area adds its routes from a class of its own in this package.
        AccountRoutes.addTo(this);
        OrderRoutes.addTo(this);
        WalletRoutes.addTo(this);
        AnalyticsRoutes.addTo(this);
        LessonRoutes.addTo(this);
        TalkRoutes.addTo(this);
        ChatRoutes.addTo(this);
        CounsellorRoutes.addTo(this);
    }

    /** Adds a route: the answer to requests with this path. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route that answers this path, or null. */
    Route routeOf(String path) {
        return routes.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        // The analytics SDK gzips its form posts, and unzips what comes back.
        boolean zipped = body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b;
        if (zipped) {
            body = unzip(body);
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Request request = new Request(exchange.getRequestURI().getPath(), params,
                exchange.getRequestHeaders().getFirst(DEVICE_HEADER), body);
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        }
        request.user = request.device == null ? null : usersByDevice.get(request.device);
        request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
        requests.add(request);

        Object answer;
        int code = 200;
        Route route = routes.get(request.path);
        try {
            if (route != null) {
                answer = route.answer(request);
            } else {
                answer = null;
                code = 404;
            }
        } catch (Exception e) {
            answer = null;
            code = 500;
        }
        if (answer instanceof Picture) {
            exchange.getResponseHeaders().add("Content-Type", ((Picture) answer).type);
            exchange.sendResponseHeaders(200, ((Picture) answer).bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(((Picture) answer).bytes);
            }
            return;
        }
        String msg = null;
        if (answer instanceof Envelope) {
            code = ((Envelope) answer).code;
            msg = ((Envelope) answer).msg;
            answer = ((Envelope) answer).result;
        }
        JSONObject data = new JSONObject();
        data.put("result", answer instanceof Page ? ((Page) answer).items : answer);
        if (answer instanceof Page) {
            data.put("other", ((Page) answer).other);
        }
        JSONObject envelope = new JSONObject();
        envelope.put("code", code);
        envelope.put("msg", msg != null ? msg : code == 200 ? "ok" : "error");
        envelope.put("data", data);
        byte[] out = (answer instanceof Raw ? ((Raw) answer).text : envelope.toJSONString())
                .getBytes(StandardCharsets.UTF_8);
        if (zipped || answer instanceof Raw
                && String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
            out = zip(out);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code == 404 || code == 500 ? code : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** What a route answers when it needs another code than 200. */
    static class Envelope {
        final int code;
        final Object result;
        /** The envelope's msg, where the app shows it; "ok" or "error" when none. */
        String msg;

        Envelope(int code, Object result) {
            this.code = code;
            this.result = result;
        }

        Envelope(int code, Object result, String msg) {
            this(code, result);
            this.msg = msg;
        }
    }

    /** A picture a route answers with, as its bytes of that type, outside the envelope. */
    static class Picture {
        final String type;
        final byte[] bytes;

        Picture(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** What a route answers when its caller parses a body of its own shape, without the envelope. */
    static class Raw {
        final String text;

        Raw(Object json) {
            text = JSON.toJSONString(json);
        }
    }

    /** One page of a list, with the paging facts in data.other (or what a route puts there instead). */
    static class Page {
        final List<Object> items;
        Object other;

        Page(List<Object> items, int page, int total) {
            this.items = items;
            JSONObject paging = new JSONObject();
            paging.put("page", page);
            paging.put("total", total);
            other = paging;
        }
    }

    /**
     * Anonymous login by device: the first login of a device makes a user, later logins find it.
     * A stored account state (1011 frozen, 1012 closed, 1013 deregistered) answers instead.
     */
    private synchronized Object login(Request request) {
        if (request.device == null) {
            return new Envelope(400, null);
        }
        JSONObject user = usersByDevice.get(request.device);
        if (user == null) {
            user = (JSONObject) store.getJSONObject("newUser").clone();
            user.put("userID", String.valueOf(nextUserId++));
            user.put("nickName", "用户" + user.getString("userID"));
            if (Boolean.getBoolean(COUNSELLOR_PROPERTY)) {
                user.put("type", "2");
                user.put("serverStatus", "2");
                CounsellorRoutes.setUp(this, user);
            }
            usersByDevice.put(request.device, user);
            ChatRoutes.welcome(this);
        }
        user.put("loginCount", user.getIntValue("loginCount") + 1);
        int state = store.getIntValue("accountState");
        return state != 0 ? new Envelope(state, null) : user;
    }

    /** The "my" tab's summary: the count of the user's orders waiting for payment, and its server status. */
    private Object myInfo(Request request) {
        if (request.user == null) {
            return new Envelope(401, null);
        }
        JSONObject info = new JSONObject();
        info.put("orderNum", String.valueOf(OrderRoutes.waitingCount(store, request.user.getString("userID"))));
        info.put("serverStatus", request.user.getString("serverStatus"));
        AccountRoutes.addShareAd(this, info);
        return info;
    }

    /** Changes the fields of the device's user that the request names; answers a Result. */
    private Object updateUser(Request request) {
        JSONObject result = new JSONObject();
        String refused = AccountRoutes.refusal(request);
        result.put("resultStatus", request.user == null || refused != null ? "0" : "1");
        result.put("msg", request.user == null ? "修改失败" : refused != null ? refused : "修改成功");
        if (request.user != null && refused == null) {
            AccountRoutes.pickDefaultIcon(this, request);
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                if (request.user.containsKey(entry.getKey()) && !"userID".equals(entry.getKey())) {
                    request.user.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /** Pages through a list by the request's 1-based `page` and its `num` (10 unless given). */
    static Page page(List<Object> all, Request request) {
        int page = Integer.parseInt(request.param("page", "1"));
        int num = Integer.parseInt(request.param("num", "10"));
        int from = Math.min(all.size(), (page - 1) * num);
        return new Page(new ArrayList<>(all.subList(from, Math.min(all.size(), from + num))), page, all.size());
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Text parts go into params; a file part's bytes into files and its file name into params. */
    private static void parseMultipart(byte[] body, String boundary, Request into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?")
                    .matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] value = part.substring(split + 4, Math.max(split + 4, part.length() - 2))
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(3) != null) {
                into.files.put(name.group(1), value);
                into.params.put(name.group(1), name.group(3));
            } else {
                into.params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] unzip(byte[] body) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return readAll(in);
        }
    }

    private static byte[] zip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
