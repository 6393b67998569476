/*
 * AppServer: a small working stand-in for the label-printing app's backend server, which cannot be had here.
 * It is written from what the app's callers send and parse (util/Api.kt, net/*, model/*, view/*); every answer is
 * computed from the seed data file and from the requests, and all state lives in memory (it resets on each start).
 *
 * Start (Java 17 single-file source launch, JDK only):
 *   java stubs/server/AppServer.java [port=9980] [seed=stubs/server/seed.json] [extra ports...]
 * It binds 127.0.0.1 only. Extra ports (e.g. 80, which needs root) serve the same routes, so the web pages the app
 * opens without a port (http://docs.web.example/html/jcUser.html ...) can be answered too.
 *
 * Routes: /client/... (the app's API, JSON envelope {"code":"0"|error,"msg":...,"data":...}; "0" is success,
 * "401" means no or unknown Authorization token), /html/<name>.html (pages from html/ beside the seed file),
 * /img/<name>.png (generated banner and template preview pictures), / (plain "ok" for readiness checks).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class AppServer {
    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    static Path baseDir;
    static List<Map<String, Object>> users, products, templates, banners;
    static final Map<String, Long> tokens = new HashMap<>();                    // token -> user_id
    static final Map<Long, List<Map<String, Object>>> waitLists = new HashMap<>(); // user_id -> [{cart_id, store_goods_id}]
    static final List<Map<String, Object>> records = new ArrayList<>();         // {user_id, store_goods_id, print_num, time}
    static long nextCartId = 1;

    /** A business error, answered as {"code": code, "msg": msg, "data": null}. */
    static class ApiError extends RuntimeException {
        final String code;
        ApiError(String code, String msg) { super(msg); this.code = code; }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9980;
        Path seed = args.length > 1 ? Path.of(args[1])
                : Files.exists(Path.of("stubs/server/seed.json")) ? Path.of("stubs/server/seed.json") : Path.of("seed.json");
        load(seed);
        List<Integer> ports = new ArrayList<>(List.of(port));
        for (int i = 2; i < args.length; i++) ports.add(Integer.parseInt(args[i]));
        for (int p : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
            server.createContext("/", AppServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
            System.out.println("AppServer listening on 127.0.0.1:" + p + " (seed " + seed + ")");
        }
    }

    // ---------------------------------------------------------------- seed data

    @SuppressWarnings("unchecked")
    static void load(Path seedFile) throws IOException {
        baseDir = seedFile.toAbsolutePath().getParent();
        Map<String, Object> seed = (Map<String, Object>) new Json(Files.readString(seedFile)).value();
        users = (List<Map<String, Object>>) seed.get("users");
        products = (List<Map<String, Object>>) seed.get("products");
        templates = (List<Map<String, Object>>) seed.get("templates");
        banners = (List<Map<String, Object>>) seed.get("banners");
        for (Map<String, Object> p : products)
            if (!validEan13(str(p.get("goods_bar_code"))))
                throw new IllegalStateException("seed: bad EAN-13 barcode " + p.get("goods_bar_code"));
        long now = System.currentTimeMillis();
        for (Object o : (List<Object>) seed.getOrDefault("printRecords", List.of())) {
            Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
            r.put("time", now);
            records.add(r);
        }
        for (Object o : (List<Object>) seed.getOrDefault("waitList", List.of())) {
            Map<String, Object> w = (Map<String, Object>) o;
            addToWaitList(lng(w.get("user_id")), lng(w.get("store_goods_id")));
        }
    }

    static boolean validEan13(String code) {
        if (!code.matches("\\d{13}")) return false;
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return (10 - sum % 10) % 10 == code.charAt(12) - '0';
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        try {
            if (path.startsWith("/client/")) {
                Map<String, String> params = params(ex);
                String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("api.example:9980");
                Map<String, Object> reply;
                try {
                    synchronized (LOCK) {
                        Object data = api(path.substring(8).toLowerCase(Locale.ROOT), params,
                                ex.getRequestHeaders().getFirst("Authorization"), "http://" + host);
                        Object msg = data instanceof Map ? ((Map<?, ?>) data).get("__msg") : null;
                        reply = envelope("0", msg == null ? "请求成功" : msg.toString(), data);
                    }
                } catch (ApiError e) {
                    reply = envelope(e.code, e.getMessage(), null);
                    if (e.code.equals("404") && e.getMessage().startsWith("no such endpoint")) status = 404;
                }
                System.out.println(ex.getRequestMethod() + " " + path + " " + params.keySet() + " -> " + reply.get("code"));
                send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/html/[A-Za-z0-9_.-]+\\.html") && Files.isRegularFile(baseDir.resolve("html").resolve(path.substring(6)))) {
                send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(baseDir.resolve("html").resolve(path.substring(6))));
            } else if (path.matches("/img/[A-Za-z0-9_.-]+\\.png")) {
                byte[] png = picture(path.substring(5, path.length() - 4));
                if (png == null) send(ex, 404, "text/plain", "no such picture".getBytes());
                else send(ex, 200, "image/png", png);
            } else if (path.equals("/")) {
                send(ex, 200, "text/plain", "ok".getBytes());
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.write(envelope("500", "服务器内部错误: " + e, null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Query parameters (GET) and url-encoded form fields (POST), merged. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), map);
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isEmpty() && !type.contains("json") && !type.contains("multipart")) parseForm(body, map);
        return map;
    }

    static void parseForm(String s, Map<String, String> map) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    // ---------------------------------------------------------------- the API

    /** Answers one /client/ call with the envelope's data (its msg may ride along under "__msg", see withMsg). */
    static Object api(String ep, Map<String, String> p, String auth, String base) {
        if (ep.equals("login")) return login(p);
        String token = auth == null ? "" : auth.trim().replaceFirst("(?i)^bearer\\s+", "");
        Long uid = tokens.get(token);
        if (uid == null) throw new ApiError("401", "登录已失效，请重新登录");
        Map<String, Object> user = findBy(users, "user_id", uid);
        switch (ep) {
            case "user/changepassword": return changePassword(user, p, token);
            case "home/lists": {
                List<Object> bannerList = new ArrayList<>();
                for (Map<String, Object> b : banners) {
                    String url = str(b.get("url"));
                    bannerList.add(map("title", b.get("title"), "banner_img", base + "/img/" + stripPng(str(b.get("image"))) + ".png",
                            "url", url.startsWith("/") ? base + url : url));
                }
                List<Object> ranking = ranking(uid);
                return map("bannerLists", bannerList, "hotPrint", ranking.subList(0, Math.min(5, ranking.size())));
            }
            case "template/defaulttemplate": {
                Map<String, Object> t = findBy(templates, "store_template_id", lng(user.get("default_template")));
                if (t == null) throw new ApiError("404", "暂无默认模板，请先选择模板");
                return templateJson(t, user, base);
            }
            case "template/lists": {
                List<Object> all = new ArrayList<>();
                for (Map<String, Object> t : templates) all.add(templateJson(t, user, base));
                return page(all, p, uid);
            }
            case "template/setdefault": {
                Map<String, Object> t = template(p);
                user.put("default_template", t.get("store_template_id"));
                return withMsg(map("store_template_id", t.get("store_template_id")), "默认模板设置成功");
            }
            case "template/detail": return templateJson(template(p), user, base);
            case "template/edit": {
                Map<String, Object> t = template(p);
                long printNum = p.containsKey("print_num") ? intParam(p, "print_num") : lng(t.get("print_num"));
                if (printNum < 1 || printNum > 999) throw new ApiError("400", "打印份数须在1到999之间");
                double ox = p.containsKey("offset_x") ? decParam(p, "offset_x") : dbl(t.get("offset_x"));
                double oy = p.containsKey("offset_y") ? decParam(p, "offset_y") : dbl(t.get("offset_y"));
                if (Math.abs(ox) > 100 || Math.abs(oy) > 100) throw new ApiError("400", "偏移量超出范围");
                t.put("print_num", printNum);
                t.put("offset_x", ox);
                t.put("offset_y", oy);
                if (!p.getOrDefault("font_type", "").isBlank()) t.put("font_type", p.get("font_type").trim());
                return withMsg(templateJson(t, user, base), "模板设置已保存");
            }
            case "goods/lists": {
                String[] words = p.getOrDefault("keywords", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> g : products) {
                    String hay = (str(g.get("goods_name")) + " " + g.get("goods_bar_code") + " " + g.get("goods_code")).toLowerCase(Locale.ROOT);
                    if (Arrays.stream(words).allMatch(hay::contains)) found.add(productJson(g, uid, -1, -1));
                }
                return page(found, p, uid);
            }
            case "goods/detail": {
                Map<String, Object> g;
                if (!p.getOrDefault("store_goods_id", "").isEmpty()) g = findBy(products, "store_goods_id", intParam(p, "store_goods_id"));
                else if (!p.getOrDefault("goods_bar_code", "").isEmpty()) g = findBy(products, "goods_bar_code", p.get("goods_bar_code").trim());
                else throw new ApiError("400", "缺少参数 store_goods_id 或 goods_bar_code");
                if (g == null) throw new ApiError("404", "未找到该商品");
                return productJson(g, uid, -1, -1);
            }
            case "waitprint/add": {
                Map<String, Object> g = goods(p);
                boolean added = addToWaitList(uid, lng(g.get("store_goods_id")));
                return withMsg(map("waitPrintCount", waitList(uid).size()), added ? "已加入待打印列表" : "该商品已在待打印列表中");
            }
            case "waitprint/lists": {
                List<Object> list = new ArrayList<>();
                List<Map<String, Object>> entries = new ArrayList<>(waitList(uid));
                Collections.reverse(entries); // newest first
                for (Map<String, Object> w : entries)
                    list.add(productJson(findBy(products, "store_goods_id", lng(w.get("store_goods_id"))), uid, lng(w.get("cart_id")), -1));
                return page(list, p, uid);
            }
            case "waitprint/del": {
                long cartId = intParam(p, "cart_id");
                if (!waitList(uid).removeIf(w -> lng(w.get("cart_id")) == cartId)) throw new ApiError("404", "待打印列表中没有该商品");
                return withMsg(map("waitPrintCount", waitList(uid).size()), "已从待打印列表删除");
            }
            case "operateprint/add": return savePrints(uid, p);
            case "statistics/lists": return page(ranking(uid), p, uid);
            default: throw new ApiError("404", "no such endpoint: client/" + ep);
        }
    }

    static Object login(Map<String, String> p) {
        String account = p.getOrDefault("account", "").trim(), password = p.getOrDefault("password", "");
        if (account.isEmpty() || password.isEmpty()) throw new ApiError("400", "请输入账号和密码");
        Map<String, Object> user = findBy(users, "account", account);
        if (user == null || !password.equals(user.get("password"))) throw new ApiError("1001", "账号或密码错误");
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, lng(user.get("user_id")));
        Map<String, Object> data = new LinkedHashMap<>(user);
        data.remove("password");
        data.remove("default_template");
        data.put("token", token);
        return withMsg(data, "登录成功");
    }

    /** Rules as SetPasswordActivity states them: 6+ characters, first one upper case, differs from the old one, typed twice. */
    static Object changePassword(Map<String, Object> user, Map<String, String> p, String token) {
        String oldPwd = p.getOrDefault("old_pwd", ""), newPwd = p.getOrDefault("new_pwd", ""), again = p.getOrDefault("new_repwd", "");
        if (oldPwd.isEmpty() || newPwd.isEmpty() || again.isEmpty()) throw new ApiError("400", "请填写原密码、新密码和确认密码");
        if (!oldPwd.equals(user.get("password"))) throw new ApiError("1002", "原密码错误");
        if (!newPwd.equals(again)) throw new ApiError("1003", "两次输入的新密码不一致");
        if (newPwd.length() < 6) throw new ApiError("1004", "新密码长度不能少于6位");
        if (!Character.isUpperCase(newPwd.charAt(0))) throw new ApiError("1005", "新密码首字母须为大写字母");
        if (newPwd.equals(oldPwd)) throw new ApiError("1006", "新密码不能与原密码相同");
        user.put("password", newPwd);
        long uid = lng(user.get("user_id"));
        tokens.entrySet().removeIf(e -> e.getValue() == uid && !e.getKey().equals(token)); // other sessions end
        return withMsg(map("user_id", uid), "密码修改成功");
    }

    /** printList: a JSON array of {print_num, store_goods_id, cart_id}; printed wait-list entries (cart_id) leave the list. */
    @SuppressWarnings("unchecked")
    static Object savePrints(long uid, Map<String, String> p) {
        Object parsed;
        try { parsed = new Json(p.getOrDefault("printList", "")).value(); }
        catch (RuntimeException e) { throw new ApiError("400", "printList 不是合法的JSON数组"); }
        if (!(parsed instanceof List) || ((List<Object>) parsed).isEmpty()) throw new ApiError("400", "printList 为空");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : (List<Object>) parsed) {
            if (!(o instanceof Map)) throw new ApiError("400", "printList 项格式错误");
            Map<String, Object> it = (Map<String, Object>) o;
            Object gid = it.get("store_goods_id");
            if (!(gid instanceof Number) || findBy(products, "store_goods_id", lng(gid)) == null) throw new ApiError("404", "商品不存在: " + gid);
            if (!(it.get("print_num") instanceof Number) || lng(it.get("print_num")) < 1) throw new ApiError("400", "打印数量须大于0");
            items.add(it);
        }
        int removed = 0;
        long now = System.currentTimeMillis();
        for (Map<String, Object> it : items) {
            records.add(map("user_id", uid, "store_goods_id", lng(it.get("store_goods_id")), "print_num", lng(it.get("print_num")), "time", now));
            long cartId = it.get("cart_id") instanceof Number ? lng(it.get("cart_id")) : -1;
            if (cartId > 0 && waitList(uid).removeIf(w -> lng(w.get("cart_id")) == cartId)) removed++;
        }
        return withMsg(map("saved", items.size(), "removedFromWaitList", removed, "waitPrintCount", waitList(uid).size()), "打印记录已保存");
    }

    /** This month's prints of the user, summed per product, most printed first (ties: latest print first). */
    static List<Object> ranking(long uid) {
        YearMonth month = YearMonth.now();
        Map<Long, long[]> sums = new LinkedHashMap<>(); // goods id -> {sum, latest time}
        for (Map<String, Object> r : records) {
            long time = lng(r.get("time"));
            if (lng(r.get("user_id")) != uid || !YearMonth.from(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault())).equals(month)) continue;
            long[] s = sums.computeIfAbsent(lng(r.get("store_goods_id")), k -> new long[2]);
            s[0] += lng(r.get("print_num"));
            s[1] = Math.max(s[1], time);
        }
        List<Map.Entry<Long, long[]>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((a, b) -> a.getValue()[0] != b.getValue()[0] ? Long.compare(b.getValue()[0], a.getValue()[0])
                : a.getValue()[1] != b.getValue()[1] ? Long.compare(b.getValue()[1], a.getValue()[1]) : Long.compare(a.getKey(), b.getKey()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : entries)
            out.add(productJson(findBy(products, "store_goods_id", e.getKey()), uid, -1, e.getValue()[0]));
        return out;
    }

    /** One page of a list in the shape BasePageList reads. */
    static Object page(List<Object> all, Map<String, String> p, long uid) {
        long page = Math.max(1, p.containsKey("page") ? intParam(p, "page") : 1);
        long limit = Math.min(1000, Math.max(1, p.containsKey("limit") ? intParam(p, "limit") : 30));
        int from = (int) Math.min(all.size(), (page - 1) * limit), to = (int) Math.min(all.size(), from + limit);
        long lastPage = Math.max(1, (all.size() + limit - 1) / limit);
        return map("page", page, "limit", limit, "total", all.size(), "last_page", lastPage, "pageCount", lastPage,
                "more", page < lastPage, "waitPrintCount", waitList(uid).size(), "list", new ArrayList<>(all.subList(from, to)));
    }

    static boolean addToWaitList(long uid, long goodsId) {
        List<Map<String, Object>> list = waitList(uid);
        for (Map<String, Object> w : list) if (lng(w.get("store_goods_id")) == goodsId) return false;
        list.add(map("cart_id", nextCartId++, "store_goods_id", goodsId));
        return true;
    }

    static List<Map<String, Object>> waitList(long uid) { return waitLists.computeIfAbsent(uid, k -> new ArrayList<>()); }

    /** A product as Product/ProductDetail read it; attr pairs become ProductEditField objects. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> productJson(Map<String, Object> g, long uid, long cartId, long printNum) {
        Map<String, Object> out = new LinkedHashMap<>(g);
        List<Object> attrs = new ArrayList<>();
        int i = 0;
        for (Object a : (List<Object>) g.getOrDefault("attr", List.of())) {
            List<Object> pair = (List<Object>) a;
            i++;
            attrs.add(map("id", i, "goods_attr_id", lng(g.get("goods_id")) * 100 + i, "attr_name", pair.get(0), "attr_value", pair.get(1),
                    "attr_info_type", 1, "is_system", 1, "level", 2, "field", "", "is_required", 2, "is_scan_code", 2, "item_type", 2, "districtList", List.of()));
        }
        out.put("attr", attrs);
        out.put("goodsId", g.get("goods_id"));
        boolean waiting = waitList(uid).stream().anyMatch(w -> lng(w.get("store_goods_id")) == lng(g.get("store_goods_id")));
        out.put("whether_to_print", waiting ? 1 : 2); // the app reads 1 as "already in the wait list"
        out.put("cart_id", cartId);
        out.put("print_num", printNum);
        return out;
    }

    static Map<String, Object> templateJson(Map<String, Object> t, Map<String, Object> user, String base) {
        Map<String, Object> out = new LinkedHashMap<>(t);
        boolean isDefault = lng(t.get("store_template_id")) == lng(user.get("default_template"));
        out.put("is_default", isDefault ? 1 : 2);
        out.put("isChecked", isDefault);
        out.put("template_img", base + "/img/template_" + t.get("store_template_id") + ".png");
        return out;
    }

    static Map<String, Object> template(Map<String, String> p) {
        if (!p.containsKey("store_template_id")) throw new ApiError("400", "缺少参数 store_template_id");
        Map<String, Object> t = findBy(templates, "store_template_id", intParam(p, "store_template_id"));
        if (t == null) throw new ApiError("404", "模板不存在");
        return t;
    }

    static Map<String, Object> goods(Map<String, String> p) {
        if (!p.containsKey("store_goods_id")) throw new ApiError("400", "缺少参数 store_goods_id");
        Map<String, Object> g = findBy(products, "store_goods_id", intParam(p, "store_goods_id"));
        if (g == null) throw new ApiError("404", "未找到该商品");
        return g;
    }

    // ---------------------------------------------------------------- pictures

    static String stripPng(String s) { return s.endsWith(".png") ? s.substring(0, s.length() - 4) : s; }

    /** banner<N>: a coloured banner; template_<id>: the template's layout (text boxes, lines, barcode bars, QR blocks). */
    @SuppressWarnings("unchecked")
    static byte[] picture(String name) throws IOException {
        BufferedImage img;
        if (name.matches("banner\\d+")) {
            int n = Integer.parseInt(name.substring(6));
            img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((n * 0.27f) % 1f, 0.55f, 0.95f));
            g.fillRect(0, 0, 750, 300);
            g.setColor(Color.WHITE);
            for (int i = 0; i < n + 2; i++) g.fillOval(60 + i * 140, 110, 80, 80);
            g.dispose();
        } else if (name.matches("template_\\d+")) {
            Map<String, Object> t;
            synchronized (LOCK) { t = findBy(templates, "store_template_id", Long.parseLong(name.substring(9))); }
            if (t == null) return null;
            Map<String, Object> el = (Map<String, Object>) t.get("element");
            double k = 8; // pixels per millimetre
            img = new BufferedImage((int) (dbl(t.get("width")) * k), (int) (dbl(t.get("height")) * k), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(Color.BLACK);
            g.drawRect(0, 0, img.getWidth() - 1, img.getHeight() - 1);
            for (Object o : (List<Object>) el.getOrDefault("elements", List.of())) {
                Map<String, Object> e = (Map<String, Object>) o;
                int x = (int) (dbl(e.get("x")) * k), y = (int) (dbl(e.get("y")) * k);
                int w = Math.max(1, (int) (dbl(e.get("width")) * k)), h = Math.max(1, (int) (dbl(e.get("height")) * k));
                switch (str(e.get("type"))) {
                    case "text": g.setColor(Color.GRAY); g.fillRect(x, y + h / 4, w * 2 / 3, h / 2); break;
                    case "line": g.setColor(Color.BLACK); g.fillRect(x, y, w, Math.max(1, h)); break;
                    case "barcode":
                        g.setColor(Color.BLACK);
                        for (int i = 0; i < w; i += 2 + (i * 7) % 3) g.fillRect(x + i, y, 1 + (i % 2), h * 4 / 5);
                        break;
                    case "qrcode":
                        g.setColor(Color.BLACK);
                        int c = Math.max(1, w / 7);
                        for (int i = 0; i < 7; i++) for (int j = 0; j < 7; j++)
                            if (((i * 31 + j * 17) % 5 < 2) || i == 0 || j == 0) g.fillRect(x + i * c, y + j * c, c, c);
                        break;
                    default: break;
                }
            }
            g.dispose();
        } else return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> findBy(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) {
            Object v = m.get(key);
            if (v instanceof Number && value instanceof Number ? lng(v) == lng(value) : Objects.equals(v, value)) return m;
        }
        return null;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Puts the envelope's msg next to data: api() returns data, and handle() moves "__msg" to msg. */
    static Object withMsg(Map<String, Object> data, String msg) { data.put("__msg", msg); return data; }

    static long intParam(Map<String, String> p, String k) {
        try { return Long.parseLong(p.get(k).trim()); }
        catch (RuntimeException e) { throw new ApiError("400", "参数 " + k + " 须为整数"); }
    }

    static double decParam(Map<String, String> p, String k) {
        try { return Double.parseDouble(p.get(k).trim()); }
        catch (RuntimeException e) { throw new ApiError("400", "参数 " + k + " 须为数字"); }
    }

    static long lng(Object o) { return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o)); }
    static double dbl(Object o) { return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o)); }
    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    // ---------------------------------------------------------------- a minimal JSON reader and writer

    static class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        Object value() {
            Object v = read();
            skip();
            if (i != s.length()) throw new IllegalArgumentException("trailing text at " + i);
            return v;
        }

        void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object read() {
            skip();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; skip();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    skip();
                    String k = (String) read();
                    skip(); expect(':');
                    m.put(k, read());
                    skip();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; skip();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(read());
                    skip();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch != '\\') { b.append(ch); continue; }
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                }
                i++;
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : word.equals("true"); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
        }

        void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected '" + c + "' at " + i);
            i++;
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        static void write(Object o, StringBuilder b) {
            if (o == null) b.append("null");
            else if (o instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) o;
                b.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : m.entrySet()) {
                    if (e.getKey().equals("__msg")) continue;
                    if (!first) b.append(',');
                    first = false;
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                boolean first = true;
                for (Object v : (Collection<Object>) o) {
                    if (!first) b.append(',');
                    first = false;
                    write(v, b);
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else if (o instanceof Double || o instanceof Float) {
                double d = ((Number) o).doubleValue();
                b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
            } else b.append(o);
        }
    }
}
