/*
 * Stand-in for the shop's back end, which can't be had: the CAS portal (login with ticket and
 * picture code, logout), the user center (password reset by SMS code) and the shop app REST API
 * (shop, orders, coupons, messages, money), on one local HTTP server. State is held in memory,
 * loaded from a JSON data file (stubs/server/data.json), and changes as requests come in. Codes
 * that a real server would send to a person (picture code, SMS code) are kept readable for tests.
 */
package com.ralsarex.lejia.biz.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.ralsarex.lejia.biz.stub.StubUtil.Part;
import static com.ralsarex.lejia.biz.stub.StubUtil.Refusal;
import static com.ralsarex.lejia.biz.stub.StubUtil.bool;
import static com.ralsarex.lejia.biz.stub.StubUtil.refuse;
import static com.ralsarex.lejia.biz.stub.StubUtil.status;
import static com.ralsarex.lejia.biz.stub.StubUtil.str;

/**
 * The stub server. Path prefixes as BaseHttp's URLs: /portal (CAS_URL), /portal/rest (UC_URL),
 * /v1/shopapp/rest (API_URL); uploaded and seeded pictures under /files/.
 */
public class StubServer {

    static final String CAS = "/portal";
    static final String UC = "/portal/rest";
    static final String API = "/v1/shopapp/rest";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One request: path, parameters (query and form), multipart parts, JSON body, session. */
    static class Req {
        String method;
        String path;
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        Map<String, List<Part>> parts = Collections.emptyMap();
        byte[] body;
        /** JSESSIONID values sent; session is the one that is live. */
        List<String> cookies = new ArrayList<String>();
        String session;

        String param(String name) {
            List<String> v = params.get(name);
            if (v != null && !v.isEmpty()) {
                return v.get(0);
            }
            List<Part> p = parts.get(name);
            return p == null || p.isEmpty() ? null : p.get(0).text();
        }

        String required(String name) {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) {
                throw refuse("缺少参数" + name);
            }
            return v.trim();
        }

        int intParam(String name, int dflt) {
            String v = param(name);
            if (v == null || v.isEmpty()) {
                return dflt;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw refuse("参数" + name + "格式错误");
            }
        }

        JsonObject json() {
            try {
                return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw refuse("请求格式错误");
            }
        }
    }

    /** A reply: status, content type, bytes and cookies to set. */
    static class Resp {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        List<String> cookies = new ArrayList<String>();

        static Resp json(int status, JsonElement e) {
            Resp r = new Resp();
            r.status = status;
            r.body = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp ok(JsonElement e) {
            return json(200, e);
        }

        static Resp bytes(String type, byte[] data) {
            Resp r = new Resp();
            r.type = type;
            r.body = data;
            return r;
        }
    }

    interface Route {
        Resp handle(Req r);
    }

    private final JsonObject state;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> fileTypes = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<String> tickets = new ArrayList<String>();
    private volatile String captcha;
    private HttpServer server;
    private ExecutorService executor;
    private int fileSeq;

    private StubServer(JsonObject state) {
        this.state = state;
        StubUtil.resolveTimes(state);
        JsonObject auth = new JsonObject();
        auth.addProperty("captchaRequired", false);
        auth.add("sessions", new JsonObject());
        state.add("auth", auth);
        portalRoutes();
        new ShopApi(this).register();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the state of the data file. */
    public static StubServer start(int port, Path dataFile) {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StubServer s = new StubServer(data);
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The current picture code (login captcha and the reset flow's graph code); null before one is drawn. */
    public String captchaCode() {
        return captcha;
    }

    /** The SMS code last sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The live state (shop, orders, coupons, couponKinds, messages, withdrawals, incomes, auth). */
    public JsonObject state() {
        return state;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer s = start(port, data);
        System.out.println("Stub server at " + s.url());
    }

    // ------------------------------ plumbing ------------------------------

    void route(String method, String path, Route r) {
        routes.put(method + " " + path, r);
    }

    JsonObject shop() {
        return state.getAsJsonObject("shop");
    }

    /** Keeps a picture and gives its path, served under /files/. */
    synchronized String storeFile(String ext, String type, byte[] data) {
        String name = "up" + (++fileSeq) + ext;
        files.put(name, data);
        fileTypes.put(name, type);
        return "/files/" + name;
    }

    /** A placeholder picture for a path of the data file, drawn once. */
    synchronized void seedFile(String path) {
        if (path != null && path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            if (!files.containsKey(name)) {
                files.put(name, StubUtil.labelPng(name));
                fileTypes.put(name, "image/png");
            }
        }
    }

    /** Absolute URL of a picture path of this server; other values unchanged. */
    String abs(String path) {
        return path != null && path.startsWith("/files/") ? url() + path : path;
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = read(ex);
            synchronized (this) {
                resp = dispatch(req);
            }
        } catch (Refusal e) {
            resp = Resp.json(e.status, status(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.json(500, status("500", "服务器内部错误"));
        }
        for (String c : resp.cookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
        ex.close();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        addParams(r.params, ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            addParams(r.params, new String(r.body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            r.parts = StubUtil.multipart(r.body, type);
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && "JSESSIONID".equals(kv[0])) {
                        r.cookies.add(kv[1]);
                    }
                }
            }
        }
        return r;
    }

    private static void addParams(Map<String, List<String>> params, String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            String k = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String v = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            params.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
        }
    }

    private Resp dispatch(Req r) {
        for (String c : r.cookies) {
            if (sessions().has(c)) {
                r.session = c;
            }
        }
        if (r.path.startsWith("/files/") && "GET".equals(r.method)) {
            String name = r.path.substring("/files/".length());
            if (!files.containsKey(name)) {
                return Resp.json(404, status("404", "文件不存在"));
            }
            return Resp.bytes(fileTypes.get(name), files.get(name));
        }
        Route route = routes.get(r.method + " " + r.path);
        if (route == null) {
            return Resp.json(404, status("404", "接口不存在"));
        }
        if (r.path.startsWith(API + "/") && r.session == null) {
            return Resp.json(401, status("401", "未登录"));
        }
        return route.handle(r);
    }

    // ------------------------------ portal and user center ------------------------------

    private JsonObject auth() {
        return state.getAsJsonObject("auth");
    }

    JsonObject sessions() {
        return auth().getAsJsonObject("sessions");
    }

    private boolean registered(String phone) {
        return phone != null && phone.equals(str(shop(), "loginPhone"));
    }

    private Resp picture() {
        captcha = StubUtil.digits(4);
        return Resp.bytes("image/png", StubUtil.captchaPng(captcha));
    }

    private void portalRoutes() {
        route("GET", CAS + "/cas/ticket", r -> {
            String ticket = "LT-" + StubUtil.hex(16);
            tickets.add(ticket);
            JsonObject o = status("0000", "");
            o.addProperty("val", ticket);
            return Resp.ok(o);
        });

        route("GET", CAS + "/cas/captcha", r -> picture());

        route("POST", CAS + "/cas/login", r -> {
            // The ticket is good for one attempt.
            if (!tickets.remove(r.param("lt"))) {
                return Resp.ok(status("010010", "登录票据无效，请重试"));
            }
            JsonObject auth = auth();
            String code = r.param("verifyCode");
            if (bool(auth, "captchaRequired")) {
                if (code == null || code.trim().isEmpty()) {
                    return Resp.ok(status("010012", "请输入验证码"));
                }
                if (!code.trim().equalsIgnoreCase(captcha)) {
                    return Resp.ok(status("010013", "验证码错误"));
                }
            }
            if (!registered(r.param("username")) || !str(shop(), "password").equals(r.param("password"))) {
                // From now on a picture code is needed.
                auth.addProperty("captchaRequired", true);
                return Resp.ok(status("010011", "用户名或密码错误"));
            }
            auth.addProperty("captchaRequired", false);
            String id = StubUtil.hex(32);
            JsonObject session = new JsonObject();
            session.addProperty("loginTime", StubUtil.format(StubUtil.now()));
            sessions().add(id, session);
            Resp resp = Resp.ok(status("0000", "登录成功"));
            resp.cookies.add("JSESSIONID=" + id + "; Path=/");
            return resp;
        });

        route("GET", CAS + "/cas/logout", r -> {
            if (r.session != null) {
                sessions().remove(r.session);
            }
            return Resp.ok(new JsonPrimitive("ok"));
        });

        route("GET", UC + "/user/registered", r -> {
            boolean known = registered(r.param("phone"));
            JsonObject o = known ? status("0000", "") : status("010021", "该手机号未注册");
            o.addProperty("registed", known);
            return Resp.ok(o);
        });

        route("GET", UC + "/user/graphcode", r -> picture());

        route("POST", UC + "/user/sms/send", r -> {
            String graph = r.param("graphCode");
            if (captcha == null || graph == null || !graph.trim().equalsIgnoreCase(captcha)) {
                throw new Refusal(400, "010013", "图片验证码错误");
            }
            String phone = r.required("loginName");
            if (!registered(phone)) {
                throw new Refusal(400, "010021", "该手机号未注册");
            }
            smsCodes.put(phone, StubUtil.digits(6));
            return Resp.ok(status("0000", "短信验证码已发送"));
        });

        route("POST", UC + "/user/sms/validate", r -> {
            String sms = smsCodes.get(r.param("loginName"));
            if (sms == null || !sms.equals(r.param("smsValid"))) {
                return Resp.ok(status("010031", "短信验证码错误"));
            }
            return Resp.ok(status("0000", "验证成功"));
        });

        route("POST", UC + "/user/password/reset", r -> {
            String phone = r.required("loginName");
            String sms = smsCodes.get(phone);
            if (sms == null || !sms.equals(r.param("smsValid"))) {
                throw new Refusal(400, "010031", "短信验证码错误");
            }
            String pwd = r.param("newPassword");
            if (pwd == null || pwd.trim().isEmpty()) {
                throw refuse("新密码不能为空");
            }
            shop().addProperty("password", pwd);
            smsCodes.remove(phone);
            return Resp.ok(status("0000", "密码重置成功"));
        });

        // Session calls under the API prefix (the session check runs first).
        route("POST", API + "/login/after", r -> {
            JsonObject session = sessions().getAsJsonObject(r.session);
            session.addProperty("tokenId", r.param("tokenId"));
            session.addProperty("clientId", r.param("clientId"));
            JsonObject o = new JsonObject();
            o.addProperty("shopId", str(shop(), "shopId"));
            o.addProperty("shopName", str(shop(), "name"));
            return Resp.ok(o);
        });
    }
}
