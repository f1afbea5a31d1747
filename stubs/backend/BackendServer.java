/*
 * Stand-in for the app's backend server (the HTTP API that Constant.API points at): accounts,
 * cloud SMS, donations, feedback, web filters, MP / WXPusher users, temporary numbers, version and
 * control settings, config backup, and the relays (e-mail, QQ, WXPusher, MP, MiPush, scripts),
 * which only record what they were asked to send. Everything is kept in memory. Licence
 * activation and anything else that would make a user VIP is always refused.
 * What only other clients of the real server create (donations, temporary numbers and their SMS,
 * MP and WXPusher users, QR codes, a newer app version, control settings) is given with
 * seed(collection, items) or POST /stub/seed/{collection} with a JSON array; what it holds and what
 * the relays were asked to send can be read with GET /stub/rows/{collection} and
 * GET /stub/relayed/{name}.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Collections only other clients of the real server fill; the only ones seed accepts. */
    private static final List<String> SEEDED = Arrays.asList("donate", "linshi_phone", "linshi_sms",
            "mpuser", "wxpusher", "wxuser", "qrcode", "version", "config");
    /** The app's own version (manifest versionName 1.0, versionCode 1): no update by default. */
    private static final String DEFAULT_VERSION =
            "{\"version\":\"1.0\",\"build\":1,\"message\":\"\",\"url\":\"\",\"force\":false,\"blacklist\":[]}";
    /** Cloud config backups are kept 3 days, as BackupUtils tells the user. */
    private static final long BACKUP_KEEP = 3L * 24 * 3600 * 1000;

    private final Map<String, List<JSONObject>> data = new HashMap<>();
    private final Map<String, List<JSONObject>> relays = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private HttpServer http;
    private BackendSocket socket;

    public static BackendServer start(int httpPort, int socketPort) {
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        s.socket = BackendSocket.start(socketPort);
        return s;
    }

    public void stop() {
        http.stop(0);
        socket.stop();
    }

    public BackendSocket socket() {
        return socket;
    }

    /** Adds items to a collection that only other clients would fill (see SEEDED). */
    public synchronized void seed(String collection, JSONArray items) {
        if (!SEEDED.contains(collection)) {
            throw new IllegalArgumentException("not seedable: " + collection);
        }
        for (int i = 0; i < items.size(); i++) {
            list(collection).add(items.getJSONObject(i));
        }
    }

    /** What a collection holds now (user, sms, feedback, webfilter, backup, donate, ...). */
    public synchronized List<JSONObject> rows(String collection) {
        return new ArrayList<>(list(collection));
    }

    /** What a relay (email, qq, wxpusher, mp, mipush, runjs, run-py) was asked to send. */
    public synchronized List<JSONObject> relayed(String name) {
        return new ArrayList<>(relays.getOrDefault(name, Collections.emptyList()));
    }

    public static void main(String[] args) throws InterruptedException {
        start(8721, 8722);
        System.out.println("backend stand-in: http 8721, socket.io 8722");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            answer = answer(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceAll("/+$", ""), query,
                    ex.getRequestHeaders().getFirst("uid"), ex.getRequestHeaders().getFirst("udid"),
                    body.trim().isEmpty() ? new JSONObject() : JSON.parse(body));
            if (answer == null) {
                code = 404;
                answer = fail("Not Found");
            }
        } catch (Exception e) {
            code = 400;
            answer = fail(e.toString());
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The answer to one request, or null for an unknown path (404). */
    private synchronized JSONObject answer(String method, String path, Map<String, String> q, String uid, String udid, Object body) {
        JSONObject p = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        JSONObject me = find("user", "uid", uid);
        switch (method + " " + path) {
            case "POST /user":
                return register(p, udid);
            case "POST /user/login": {
                JSONObject u = find("user", "username", p.getString("username"));
                if (u == null || !u.getString("password").equals(p.getString("password"))) {
                    return fail("用户名或密码错误");
                }
                u.remove("udid");
                return loggedIn(u, udid);
            }
            case "POST /user/device-login":
                for (JSONObject u : list("user")) {
                    if (u.getJSONArray("devices").contains(p.getString("udid"))) {
                        // a user logged in by its device carries that device's udid
                        u.put("udid", p.getString("udid"));
                        return loggedIn(u, p.getString("udid"));
                    }
                }
                return fail("该设备没有登录记录");
            case "POST /user/logout":
                if (me != null) {
                    me.getJSONArray("devices").remove(udid);
                }
                return ok(null);
            case "POST /reset-pwd": {
                JSONObject u = find("user", "username", p.getString("username"));
                String code = p.getString("secure_code");
                if (u == null) {
                    return fail("用户不存在");
                }
                if (p.getString("password") == null || p.getString("password").isEmpty()) {
                    return fail("密码不能为空");
                }
                // the logged-in user itself, or anyone who knows the secure code set at register
                if (u != me && (code == null || code.isEmpty() || !code.equals(u.getString("secure_code")))) {
                    return fail("安全码错误");
                }
                u.put("password", p.getString("password"));
                u.getJSONArray("devices").clear();
                return ok(null);
            }
            case "POST /activation":
            case "POST /user/transfer-activation":
                return fail("激活码无效");
            case "POST /feedback":
                if (p.getString("content") == null || p.getString("content").isEmpty()) {
                    return fail("反馈内容不能为空");
                }
                p.put("createdAt", now());
                list("feedback").add(p);
                return ok(null);
            case "GET /donate": {
                List<JSONObject> rows = new ArrayList<>(list("donate"));
                Collections.reverse(rows);
                String order = q.getOrDefault("order", "");
                if (order.equals("amount")) {
                    rows.sort(Comparator.comparingDouble((JSONObject r) -> number(r.getString("amount"))).reversed());
                } else if (order.equals("createdAt")) {
                    rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("createdAt")).reversed());
                }
                return ok(page(rows, q));
            }
            case "GET /control/v1/update":
                return ok(setting("update", "version", DEFAULT_VERSION));
            case "GET /control/v1/config":
                return ok(setting("config", "config", "{}"));
            case "GET /linshi/phone":
                return ok(array(list("linshi_phone")));
        }
        if (method.equals("POST") && path.startsWith("/stub/seed/")) {
            seed(path.substring("/stub/seed/".length()), (JSONArray) body);
            return ok(null);
        }
        if (method.equals("GET") && path.startsWith("/stub/rows/")) {
            return ok(array(rows(path.substring("/stub/rows/".length()))));
        }
        if (method.equals("GET") && path.startsWith("/stub/relayed/")) {
            return ok(array(relayed(path.substring("/stub/relayed/".length()))));
        }
        if (method.equals("GET") && path.startsWith("/user/")) {
            JSONObject u = find("user", "uid", path.substring("/user/".length()));
            if (u == null) {
                JSONObject res = fail("用户不存在");
                res.put("code", 3005);
                return res;
            }
            return ok(view(u));
        }
        if (method.equals("GET") && path.startsWith("/linshi/phone/")) {
            String phone = path.substring("/linshi/phone/".length());
            if (find("linshi_phone", "phone", phone) == null) {
                return fail("号码已失效");
            }
            List<JSONObject> sms = new ArrayList<>();
            for (JSONObject r : list("linshi_sms")) {
                if (phone.equals(r.getString("phone"))) {
                    sms.add(0, r);
                }
            }
            return ok(array(sms));
        }
        if (!path.matches("/(sms|web-filter|mpuser|wxpusher|wxuser|backup|qq|mipush|utils)(/.*)?")) {
            return null;
        }
        // everything below belongs to the user named by the uid header
        if (me == null) {
            return fail("请先登录");
        }
        String name = me.getString("username");
        p.remove("username");
        switch (method + " " + path) {
            case "POST /utils/email":
                return relay("email", p, name);
            case "POST /qq/send":
                return relay("qq", p, name);
            case "POST /wxpusher/send":
                return relay("wxpusher", p, name);
            case "POST /mpuser/send":
                return relay("mp", p, name);
            case "POST /mipush/broadcast":
                return relay("mipush", p, name);
            case "POST /utils/runjs":
                return relay("runjs", p, name);
            case "POST /utils/run-py":
                return relay("run-py", p, name);
            case "POST /sms": {
                JSONObject sms = new JSONObject();
                sms.put("id", String.valueOf(++seq));
                sms.put("username", name);
                sms.put("from", p.getString("from"));
                sms.put("from_name", p.getString("from_name"));
                sms.put("content", p.getString("content"));
                sms.put("is_encode", p.getIntValue("is_encode"));
                sms.put("createdAt", now());
                list("sms").add(sms);
                return ok(sms);
            }
            case "GET /sms": {
                List<JSONObject> rows = mine("sms", name);
                Collections.reverse(rows);
                return ok(page(rows, q));
            }
            case "DELETE /sms":
                list("sms").removeAll(mine("sms", name));
                return ok(null);
            case "GET /web-filter":
                return ok(array(mine("webfilter", name)));
            case "POST /web-filter": {
                if (p.getString("name") == null || p.getString("name").isEmpty()) {
                    return fail("名称不能为空");
                }
                JSONObject f = JSON.parseObject("{\"enable\":true,\"pageName\":\"\",\"notice\":\"\",\"titleFilterMode\":0,"
                        + "\"titleReg\":\"\",\"contentFilterMode\":0,\"contentReg\":\"\",\"count\":100,\"minute\":15}");
                f.put("id", hex(16));
                f.put("name", p.getString("name"));
                f.put("username", name);
                list("webfilter").add(f);
                return ok(f);
            }
            case "GET /mpuser":
                return ok(array(mine("mpuser", name)));
            case "POST /mpuser/change-info": {
                JSONObject u = mineBy("mpuser", name, "open_id", p.getString("open_id"));
                if (u == null) {
                    return fail("用户不存在");
                }
                u.putAll(p);
                return ok(null);
            }
            case "GET /wxpusher":
                return ok(array(mine("wxpusher", name)));
            case "POST /wxpusher/status":
                // the body is {wx_id: enabled, ...}
                for (String wxId : p.keySet()) {
                    JSONObject u = mineBy("wxpusher", name, "wx_id", wxId);
                    if (u != null) {
                        u.put("status", p.getBooleanValue(wxId));
                    }
                }
                return ok(null);
            case "POST /wxpusher/delete-user":
                return list("wxpusher").remove(mineBy("wxpusher", name, "wx_id", p.getString("open_id"))) ? ok(null) : fail("用户不存在");
            case "GET /wxpusher/qrcode":
                return qrcode("wxpusher");
            case "GET /wxuser/count":
                return ok(array(mine("wxuser", name)));
            case "POST /backup/backup-config": {
                JSONObject extra = JSON.parseObject(p.getString("extra"));
                if (extra == null) {
                    return fail("备份内容为空");
                }
                list("backup").remove(mineBy("backup", name, "type", p.getString("type")));
                JSONObject b = new JSONObject();
                b.put("username", name);
                b.put("type", p.getString("type"));
                b.put("extra", extra);
                b.put("time", System.currentTimeMillis());
                list("backup").add(b);
                return ok(null);
            }
            case "POST /backup/recover-config": {
                JSONObject b = mineBy("backup", name, "type", p.getString("type"));
                if (b == null || System.currentTimeMillis() - b.getLongValue("time") > BACKUP_KEEP) {
                    return fail("云端没有备份");
                }
                return ok(b.getJSONObject("extra"));
            }
        }
        String[] seg = path.split("/");
        if (method.equals("DELETE") && seg.length == 3 && (seg[1].equals("sms") || seg[1].equals("web-filter"))) {
            String collection = seg[1].equals("sms") ? "sms" : "webfilter";
            return list(collection).remove(mineBy(collection, name, "id", seg[2])) ? ok(null) : fail("记录不存在");
        }
        if (method.equals("PATCH") && seg.length == 3 && seg[1].equals("web-filter")) {
            JSONObject f = mineBy("webfilter", name, "id", seg[2]);
            if (f == null) {
                return fail("记录不存在");
            }
            f.putAll(p);
            return ok(null);
        }
        return null;
    }

    private JSONObject register(JSONObject p, String udid) {
        String username = p.getString("username");
        String password = p.getString("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            return fail("用户名和密码不能为空");
        }
        if (find("user", "username", username) != null) {
            return fail("用户名已存在");
        }
        String created = now();
        String code = p.getString("secure_code") == null ? "" : p.getString("secure_code");
        JSONObject u = new JSONObject();
        u.put("uid", hex(12));
        u.put("id", String.valueOf(++seq));
        u.put("username", username);
        u.put("password", password);
        u.put("invite_id", p.get("invite_id"));
        u.put("secure_code", code);
        u.put("enable_secure_code", !code.isEmpty());
        u.put("auth_key", hex(16));
        u.put("createdAt", created);
        // no paid period: the validity ends where it starts
        u.put("deadline", created);
        u.put("devices", new JSONArray());
        list("user").add(u);
        return loggedIn(u, udid);
    }

    private JSONObject loggedIn(JSONObject u, String udid) {
        if (udid != null && !u.getJSONArray("devices").contains(udid)) {
            u.getJSONArray("devices").add(udid);
        }
        return ok(view(u));
    }

    /** The user as the app stores it: never VIP, without password and device list. */
    private static JSONObject view(JSONObject u) {
        JSONObject v = (JSONObject) u.clone();
        v.remove("password");
        v.remove("devices");
        v.put("is_vip", false);
        return v;
    }

    private JSONObject relay(String relay, JSONObject p, String username) {
        JSONObject r = (JSONObject) p.clone();
        r.put("username", username);
        relays.computeIfAbsent(relay, k -> new ArrayList<>()).add(r);
        return ok(null);
    }

    /** {key, value}: value is the last seeded item of the collection as a JSON string. */
    private JSONObject setting(String key, String collection, String fallback) {
        List<JSONObject> rows = list(collection);
        JSONObject s = new JSONObject();
        s.put("key", key);
        s.put("value", rows.isEmpty() ? fallback : rows.get(rows.size() - 1).toJSONString());
        return s;
    }

    private JSONObject qrcode(String type) {
        JSONObject code = null;
        for (JSONObject r : list("qrcode")) {
            if (type.equals(r.getString("type"))) {
                code = r;
            }
        }
        return code == null ? fail("二维码获取失败") : ok(code.getString("url"));
    }

    private List<JSONObject> list(String collection) {
        return data.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    private List<JSONObject> mine(String collection, String username) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : list(collection)) {
            if (username.equals(r.getString("username"))) {
                rows.add(r);
            }
        }
        return rows;
    }

    private JSONObject mineBy(String collection, String username, String field, String value) {
        for (JSONObject r : mine(collection, username)) {
            if (value != null && value.equals(r.getString(field))) {
                return r;
            }
        }
        return null;
    }

    private JSONObject find(String collection, String field, String value) {
        for (JSONObject r : list(collection)) {
            if (value != null && value.equals(r.getString(field))) {
                return r;
            }
        }
        return null;
    }

    private static JSONArray page(List<JSONObject> rows, Map<String, String> q) {
        int skip = Math.min(Integer.parseInt(q.getOrDefault("skip", "0")), rows.size());
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        return array(rows.subList(skip, Math.min(skip + limit, rows.size())));
    }

    private static JSONArray array(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        a.addAll(rows);
        return a;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String now() {
        return ISO.format(Instant.now());
    }

    private static JSONObject ok(Object data) {
        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("msg", "操作成功");
        res.put("data", data);
        return res;
    }

    private static JSONObject fail(String msg) {
        JSONObject res = new JSONObject();
        res.put("status", false);
        res.put("msg", msg);
        return res;
    }
}
