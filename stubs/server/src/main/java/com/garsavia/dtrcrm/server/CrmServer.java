/*
 * Answers the app's API from memory on the local machine, but reaches no payment or SMS service.
 * Orders come back with placeholder payment fields and stay unpaid, and no route ever raises
 * vip_level, so every account keeps the free customer limit. All accounts, tokens, records and
 * uploaded files are lost when the server stops or is started again.
 */
package com.garsavia.dtrcrm.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the CRM app's REST backend, which can't be had here: a plain Java HTTP server
 * (com.sun.net.httpserver) with its data in memory. It answers every call that the app's
 * CustomerService names, under /api/, each with {code, msg, data}: code "200" on success,
 * otherwise "400" bad input, "401" no valid bearer token, "404" unknown record or path, "99" an
 * account without VIP past the free customer limit, "500" one-tap phone lookup (always refused).
 * It also stands in for the SMS gateway: each code is written to the log as
 * "[CrmServer] SMS mobile=<mobile> type=<type> code=<code>" and kept for {@link #lastCode}.
 * <p>
 * Start: {@code java -cp <classes>:<gson.jar> com.garsavia.dtrcrm.server.CrmServer [port]}, or in
 * a test {@code CrmServer.start(port)} / {@code CrmServer.stop()}. Settings (system properties,
 * read on each call): crm.server.port (command line only, default 8080),
 * crm.server.latestVersion (default 1.0.0), crm.server.updateMust (0 or 1, default 0),
 * crm.server.freeLimit (customers an account without VIP may keep, default 50).
 */
public final class CrmServer {
    private static final int PER_PAGE = 10;
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static CrmServer running;

    private final HttpServer http;
    private int nextId = 1;
    private final Map<String, Map<String, Object>> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Map<String, Object>> customers = new ArrayList<>();
    private final List<Map<String, Object>> chats = new ArrayList<>();
    private final List<Map<String, Object>> tags = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private static final String[] CUSTOMER_FIELDS = {"real_name", "gender", "birthday", "level",
            "is_potential_merchant", "relation", "communication_status", "is_member", "member_pv",
            "be_member_at", "remark"};
    private static final String[] CHAT_FIELDS = {"content", "feedback", "recipe", "communicated_at",
            "next_communicate_at", "channel"};

    /** An answer other than success. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private CrmServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server with empty data on 127.0.0.1 (stopping any running one); returns its port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        running = new CrmServer(port);
        running.http.start();
        log("listening on http://127.0.0.1:" + running.http.getAddress().getPort() + "/api/");
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The last SMS code sent to this mobile, for any purpose; null when none was sent. */
    public static String lastCode(String mobile) {
        CrmServer server = running;
        if (server == null) return null;
        synchronized (server) {
            return server.lastCodes.get(mobile);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("crm.server.port", 8080));
    }

    private static void log(String line) {
        System.out.println("[CrmServer] " + line);
    }

    // HTTP -----------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=UTF-8";
        synchronized (this) {
            if (path.startsWith("/files/")) {
                out = files.getOrDefault(path.substring(7), new byte[0]);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Map<String, Object> answer = map("code", "200", "msg", "成功");
                try {
                    if (!path.startsWith("/api/")) throw new Fail("404", "接口不存在");
                    answer.put("data", api(path.substring(5), body(ex), ex));
                } catch (Fail f) {
                    answer = map("code", f.code, "msg", f.getMessage());
                } catch (RuntimeException e) {
                    log("bad request: " + e);
                    answer = map("code", "400", "msg", "请求参数错误");
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                log(ex.getRequestMethod() + " " + path + " -> " + answer.get("code"));
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The JSON body with the query parameters added as text fields. */
    private static JsonObject body(HttpExchange ex) {
        JsonObject body = new JsonObject();
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!text.isBlank()) body = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            body.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return body;
    }

    private Object api(String route, JsonObject b, HttpExchange ex) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (route) {
            case "auth/sms": return sendCode(b);
            case "auth/login": return login(b);
            case "auth/password": return resetPassword(b);
            case "auth/phone": throw new Fail("500", "一键登录暂不可用，请使用验证码登录");
            default: break;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String mobile = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (mobile == null) throw new Fail("401", "登录已失效，请重新登录");
        Map<String, Object> user = users.get(mobile);
        int uid = (Integer) user.get("id");
        switch (route) {
            case "app/version": return version(ex.getRequestHeaders().getFirst("App-Version"), base);
            case "user/info": return userInfo(user, base);
            case "user/summary": return summary(uid);
            case "user/profile":
                if (b.has("nickname")) user.put("nickname", s(b, "nickname"));
                if (b.has("avatar")) user.put("avatar", s(b, "avatar"));
                return null;
            case "upload": return upload(b, base);
            case "feedback":
                if (s(b, "content").isBlank()) throw new Fail("400", "请输入反馈内容");
                feedbacks.add(record(uid, "content", s(b, "content")));
                return null;
            case "tags": return mine(tags, uid).stream().map(this::tagView).collect(Collectors.toList());
            case "tags/add": return saveTag(uid, null, b);
            case "tags/update": return saveTag(uid, find(tags, uid, s(b, "id"), "标签不存在"), b);
            case "tags/delete":
                Map<String, Object> tag = find(tags, uid, s(b, "id"), "标签不存在");
                tags.remove(tag);
                for (Map<String, Object> c : customers) ids(c).remove(tag.get("id"));
                return null;
            case "customers/all":
                return mine(customers, uid).stream().sorted(newestFirst())
                        .map(c -> customerView(c, true)).collect(Collectors.toList());
            case "customers/search": return search(uid, b);
            case "customers/info": return customerView(find(customers, uid, s(b, "id"), "客户不存在"), true);
            case "customers/add": return addCustomer(user, b);
            case "customers/edit":
                Map<String, Object> edited = find(customers, uid, s(b, "id"), "客户不存在");
                fillCustomer(uid, edited, b);
                if (!s(b, "next_communicate_at").isEmpty()) edited.put("next_communicate_at", s(b, "next_communicate_at"));
                return null;
            case "customers/delete":
                Map<String, Object> gone = find(customers, uid, s(b, "id"), "客户不存在");
                customers.remove(gone);
                chats.removeIf(ch -> gone.get("id").equals(ch.get("customer_id")));
                return null;
            case "customers/next":
                find(customers, uid, s(b, "id"), "客户不存在").put("next_communicate_at", s(b, "next_communicate_at"));
                return null;
            case "communications": return chatList(uid, b);
            case "communications/add":
                saveChat(uid, record(uid), find(customers, uid, s(b, "customer_id"), "客户不存在"), b);
                return null;
            case "communications/edit":
                saveChat(uid, find(chats, uid, s(b, "id"), "沟通记录不存在"),
                        find(customers, uid, s(b, "customer_id"), "客户不存在"), b);
                return null;
            case "communications/delete":
                chats.remove(find(chats, uid, s(b, "id"), "沟通记录不存在"));
                return null;
            case "vip/plans": return List.of(map("id", 1, "name", "VIP会员", "price", 99, "duration", 365));
            case "vip/order": return order(uid, s(b, "pay_type"));
            default: throw new Fail("404", "接口不存在");
        }
    }

    // Sign-in ----------------------------------------------------------------------------------------

    private Object sendCode(JsonObject b) {
        String mobile = s(b, "mobile");
        String type = s(b, "type");
        if (!mobile.matches("\\d{11}")) throw new Fail("400", "请输入正确手机号");
        if (type.isEmpty()) throw new Fail("400", "验证码类型错误");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(mobile + "|" + type, code);
        lastCodes.put(mobile, code);
        log("SMS mobile=" + mobile + " type=" + type + " code=" + code);
        return null;
    }

    /** A code is good once, for the mobile and purpose it was sent for. */
    private void useCode(String mobile, String type, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile + "|" + type))) throw new Fail("400", "验证码错误");
        codes.remove(mobile + "|" + type);
    }

    private Object login(JsonObject b) {
        String mobile = s(b, "mobile");
        Map<String, Object> user = users.get(mobile);
        if ("PASSWORD".equals(s(b, "type"))) {
            if (user == null || !hash(s(b, "password")).equals(user.get("password"))) {
                throw new Fail("400", "账号或密码错误");
            }
        } else {
            useCode(mobile, "LOGIN", s(b, "code"));
            if (user == null) {
                user = map("id", nextId++, "mobile", mobile, "password", "", "nickname", "", "avatar", "",
                        "vip_level", 0, "vip_end_at", "", "member_expire_status", 0);
                users.put(mobile, user);
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mobile);
        return map("access_token", token);
    }

    private Object resetPassword(JsonObject b) {
        String mobile = s(b, "mobile");
        useCode(mobile, "RESET_PASSWORD", s(b, "code"));
        if (!users.containsKey(mobile)) throw new Fail("400", "该手机号未注册");
        if (s(b, "password").isEmpty()) throw new Fail("400", "请输入密码");
        users.get(mobile).put("password", hash(s(b, "password")));
        return null;
    }

    private static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Profile ----------------------------------------------------------------------------------------

    private Object version(String current, String base) {
        String latest = System.getProperty("crm.server.latestVersion", "1.0.0");
        if (current == null || current.isEmpty() || compareVersions(latest, current) <= 0) {
            return map("update", 0, "is_must", 0, "change_log", "", "url", "");
        }
        return map("update", 1, "is_must", Integer.getInteger("crm.server.updateMust", 0),
                "change_log", "发现新版本 V" + latest, "url", base + "/download/app-" + latest + ".apk");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Object userInfo(Map<String, Object> user, String base) {
        Map<String, Object> view = new LinkedHashMap<>(user);
        view.remove("password");
        view.put("web_url", base + "/web/");
        return view;
    }

    private Object summary(int uid) {
        String month = LocalDate.now().toString().substring(0, 7);
        String last = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        List<Map<String, Object>> cs = mine(customers, uid);
        List<Map<String, Object>> hs = mine(chats, uid);
        return map("this_month_new_customer_count", count(cs, "created_at_date", month),
                "this_month_communicated_customer_count", contacted(hs, month),
                "this_month_new_communication_count", count(hs, "created_at_date", month),
                "last_month_new_customer_count", count(cs, "created_at_date", last),
                "last_month_communicated_customer_count", contacted(hs, last),
                "last_month_new_communication_count", count(hs, "created_at_date", last),
                "total_communication_count", hs.size(), "total_customer_count", cs.size());
    }

    private static long count(List<Map<String, Object>> list, String key, String month) {
        return list.stream().filter(m -> String.valueOf(m.get(key)).startsWith(month)).count();
    }

    private static long contacted(List<Map<String, Object>> chats, String month) {
        return chats.stream().filter(m -> String.valueOf(m.get("communicated_at")).startsWith(month))
                .map(m -> m.get("customer_id")).distinct().count();
    }

    private Object upload(JsonObject b, String base) {
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(s(b, "base64"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0) throw new Fail("400", "上传失败");
        String name = "f" + (nextId++) + (data.length > 1 && (data[0] & 0xff) == 0x89 ? ".png" : ".jpg");
        files.put(name, data);
        return map("url", base + "/files/" + name);
    }

    private Object order(int uid, String payType) {
        String no = "VIP" + System.currentTimeMillis() + (nextId++);
        Map<String, Object> order = record(uid, "out_trade_no", no, "pay_type", payType, "amount", 99, "paid", false,
                "body", "", "appid", "", "partnerid", "", "prepayid", "", "noncestr", "", "timestamp", "", "sign", "");
        if ("1".equals(payType)) {
            // Alipay's app payment takes a signed order string that carries app_id, method and
            // biz_content; this unsigned text carries none of them.
            order.put("body", "out_trade_no=" + no + "&total_amount=99.00&subject=VIP会员");
        } else if ("2".equals(payType)) {
            // These are fixed placeholders. A real WeChat Pay app request is signed with the
            // merchant's key over all its sorted parameters (MD5 or HMAC-SHA256), whereas the sign
            // below is a plain SHA-256 of three fields, so WeChat would not accept it.
            order.putAll(map("appid", "YOUR_WECHAT_APP_ID", "partnerid", "0000000000", "prepayid", "wx" + no,
                    "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
            order.put("sign", hash(order.get("prepayid") + "&" + order.get("noncestr") + "&" + order.get("timestamp")));
        } else {
            throw new Fail("400", "不支持的支付方式");
        }
        orders.add(order);
        Map<String, Object> view = new LinkedHashMap<>(order);
        view.remove("user_id");
        return view;
    }

    // Tags -------------------------------------------------------------------------------------------

    private Object saveTag(int uid, Map<String, Object> tag, JsonObject b) {
        String name = s(b, "name").trim();
        if (name.isEmpty()) throw new Fail("400", "请输入标签名称");
        for (Map<String, Object> t : mine(tags, uid)) {
            if (t != tag && name.equals(t.get("name"))) throw new Fail("400", "标签已存在");
        }
        if (tag == null) tags.add(tag = record(uid));
        tag.put("name", name);
        return null;
    }

    private Map<String, Object> tagView(Map<String, Object> t) {
        return map("id", t.get("id"), "name", t.get("name"));
    }

    // Customers and communications ----------------------------------------------------------------------

    private Object addCustomer(Map<String, Object> user, JsonObject b) {
        int uid = (Integer) user.get("id");
        int limit = Integer.getInteger("crm.server.freeLimit", 50);
        if ((Integer) user.get("vip_level") == 0 && mine(customers, uid).size() >= limit) {
            throw new Fail("99", "免费版最多添加" + limit + "个客户，请开通VIP会员");
        }
        if (s(b, "real_name").isBlank()) throw new Fail("400", "请输入客户姓名");
        Map<String, Object> c = record(uid, "next_communicate_at", "");
        fillCustomer(uid, c, b);
        customers.add(c);
        for (JsonElement e : array(b.get("communications"))) {
            if (e.isJsonObject()) saveChat(uid, record(uid), c, e.getAsJsonObject());
        }
        return null;
    }

    private void fillCustomer(int uid, Map<String, Object> c, JsonObject b) {
        for (String f : CUSTOMER_FIELDS) c.put(f, s(b, f));
        c.put("first_buy_images", list(b, "first_buy_images"));
        List<Integer> ids = new ArrayList<>();
        for (String id : list(b, "tags")) {
            for (Map<String, Object> t : mine(tags, uid)) {
                if (String.valueOf(t.get("id")).equals(id) && !ids.contains(t.get("id"))) ids.add((Integer) t.get("id"));
            }
        }
        c.put("tags", ids);
    }

    /** A communication with a next contact date also sets the customer's next contact. */
    private void saveChat(int uid, Map<String, Object> chat, Map<String, Object> customer, JsonObject b) {
        for (String f : CHAT_FIELDS) chat.put(f, s(b, f));
        chat.put("customer_id", customer.get("id"));
        chat.put("images", list(b, "images"));
        if (!chats.contains(chat)) chats.add(chat);
        if (!s(b, "next_communicate_at").isEmpty()) customer.put("next_communicate_at", s(b, "next_communicate_at"));
    }

    private Object search(int uid, JsonObject b) {
        LocalDate today = LocalDate.now();
        String type = s(b, "type");
        List<Predicate<Map<String, Object>>> tests = new ArrayList<>();
        if (type.equals("1")) tests.add(c -> today.toString().equals(c.get("next_communicate_at")));
        if (type.equals("2")) tests.add(c -> today.plusDays(1).toString().equals(c.get("next_communicate_at")));
        if (type.equals("5")) tests.add(c -> silentDays(c, today) >= 4);
        if (type.equals("3")) tests.add(c -> silentDays(c, today) >= 7);
        String name = s(b, "real_name");
        if (!name.isEmpty()) tests.add(c -> String.valueOf(c.get("real_name")).contains(name));
        for (String f : new String[]{"communication_status", "level", "relation"}) {
            List<String> wanted = list(b, f);
            if (!wanted.isEmpty()) tests.add(c -> wanted.contains(String.valueOf(c.get(f))));
        }
        for (String f : new String[]{"is_member", "is_potential_merchant"}) {
            String wanted = s(b, f);
            if (!wanted.isEmpty()) tests.add(c -> wanted.equals(c.get(f)));
        }
        List<String> tagIds = list(b, "tags");
        if (!tagIds.isEmpty()) tests.add(c -> ids(c).stream().anyMatch(id -> tagIds.contains(String.valueOf(id))));
        List<Object> found = mine(customers, uid).stream().filter(c -> tests.stream().allMatch(t -> t.test(c)))
                .sorted(newestFirst()).map(c -> customerView(c, true)).collect(Collectors.toList());
        return page(found, b);
    }

    private Object chatList(int uid, JsonObject b) {
        String customerId = s(b, "customer_id");
        List<Object> found = mine(chats, uid).stream()
                .filter(ch -> customerId.isEmpty() || String.valueOf(ch.get("customer_id")).equals(customerId))
                .sorted(latestFirst()).map(ch -> chatView(ch, true)).collect(Collectors.toList());
        return page(found, b);
    }

    /** Days since the last communication, or since the customer was added when there is none. */
    private long silentDays(Map<String, Object> c, LocalDate today) {
        Map<String, Object> latest = latest(c);
        String since = latest != null ? String.valueOf(latest.get("communicated_at")) : String.valueOf(c.get("created_at_date"));
        LocalDate day = date(since);
        return day == null ? 0 : ChronoUnit.DAYS.between(day, today);
    }

    private Map<String, Object> latest(Map<String, Object> c) {
        return chats.stream().filter(ch -> c.get("id").equals(ch.get("customer_id"))).min(latestFirst()).orElse(null);
    }

    private Map<String, Object> customerView(Map<String, Object> c, boolean withLatest) {
        Map<String, Object> view = new LinkedHashMap<>(c);
        view.remove("tags");
        view.put("_tags", tags.stream().filter(t -> ids(c).contains(t.get("id"))).map(this::tagView).collect(Collectors.toList()));
        view.put("communication_count", chats.stream().filter(ch -> c.get("id").equals(ch.get("customer_id"))).count());
        view.put("communicate_left_days", leftDays(c));
        Map<String, Object> latest = latest(c);
        if (withLatest && latest != null) view.put("latest_communication", chatView(latest, false));
        return view;
    }

    private Map<String, Object> chatView(Map<String, Object> ch, boolean withCustomer) {
        Map<String, Object> view = new LinkedHashMap<>(ch);
        view.put("communicate_left_days", leftDays(ch));
        Map<String, Object> customer = customers.stream().filter(c -> c.get("id").equals(ch.get("customer_id"))).findFirst().orElse(null);
        if (withCustomer && customer != null) view.put("customer", customerView(customer, false));
        return view;
    }

    private static long leftDays(Map<String, Object> m) {
        LocalDate next = date(String.valueOf(m.get("next_communicate_at")));
        return next == null ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), next);
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Comparator<Map<String, Object>> newestFirst() {
        return Comparator.comparing((Map<String, Object> m) -> (Integer) m.get("id")).reversed();
    }

    private static Comparator<Map<String, Object>> latestFirst() {
        return Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("communicated_at")))
                .thenComparing(m -> (Integer) m.get("id")).reversed();
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> ids(Map<String, Object> customer) {
        return (List<Integer>) customer.get("tags");
    }

    // Helpers ---------------------------------------------------------------------------------------

    private static Object page(List<Object> all, JsonObject b) {
        int page = Math.max(1, s(b, "page").matches("\\d+") ? Integer.parseInt(s(b, "page")) : 1);
        int from = Math.min(all.size(), (page - 1) * PER_PAGE);
        return map("current_page", page, "per_page", PER_PAGE, "total", all.size(),
                "data", all.subList(from, Math.min(all.size(), from + PER_PAGE)));
    }

    private Map<String, Object> record(int uid, Object... pairs) {
        Map<String, Object> m = map("id", nextId++, "user_id", uid, "created_at_date", LocalDate.now().toString());
        m.putAll(map(pairs));
        return m;
    }

    private static List<Map<String, Object>> mine(List<Map<String, Object>> list, int uid) {
        return list.stream().filter(m -> Integer.valueOf(uid).equals(m.get("user_id"))).collect(Collectors.toList());
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, int uid, String id, String missing) {
        return mine(list, uid).stream().filter(m -> String.valueOf(m.get("id")).equals(id)).findFirst()
                .orElseThrow(() -> new Fail("404", missing));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    /** A field as text: "" when absent or null, arrays and objects as JSON. */
    private static String s(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A JSON array, or a string holding one (the app sends lists both ways). */
    private static JsonArray array(JsonElement e) {
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        if (e != null && e.isJsonPrimitive() && e.getAsString().trim().startsWith("[")) {
            return JsonParser.parseString(e.getAsString()).getAsJsonArray();
        }
        return new JsonArray();
    }

    private static List<String> list(JsonObject b, String key) {
        JsonElement e = b.get(key);
        JsonArray a = array(e);
        if (a.isEmpty() && e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()
                && !e.getAsString().trim().startsWith("[")) {
            a.add(e.getAsString());
        }
        List<String> out = new ArrayList<>();
        for (JsonElement x : a) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        return out;
    }
}
