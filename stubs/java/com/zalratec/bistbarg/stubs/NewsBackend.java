// A stand-in for the app's news server, which can't be had: for the tests and the start command.
// It serves the API the app's callers use (POST forms, JSON answers) and the news images, from the
// data in stubs/data, keeps its own state in memory, and does the protocol's cipher on the server's
// side. The app reaches it through the JVM's http proxy settings (see useAsProxy).
package com.zalratec.bistbarg.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NewsBackend {

    /** The key of the `key` parameter and of the domains. */
    static final String KEY = "YOUR_16_CHAR_KEY";
    static final String SIGNUP_KEY = "YOUR_SIGNUP_KEY", SIGNUP_CIPHER_KEY = "YOUR_SIGNUP_CIPHER_KEY";
    static final String[] DOMAINS = {"news-backend.example", "news-mirror.example", "news-mirror2.example"};
    static final String[] DAYS = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};

    public static class User {
        public final int id;
        public final String email;
        public String password, name, mobile, city;
        public boolean verified;

        User(int id, String email, String password, boolean verified, String name) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.verified = verified;
            this.name = name;
        }
    }

    public record Mail(String to, String kind, String code) {}

    public record Report(int domain, String ip) {}

    record Item(int id, int category, int source, String title, String desc, int view, int plus, int minus,
                long pubtime, String image) {}

    record Bookmark(int id, int news, long time) {}

    private final Path data = Paths.get("stubs", "data");
    private final SecureRandom random = new SecureRandom();
    private final List<Item> news = new ArrayList<>();
    private final JSONObject sources, currency, weather;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>(), resetCodes = new HashMap<>();
    private final Map<Integer, List<Integer>> subscriptions = new HashMap<>();
    private final Map<Integer, List<Bookmark>> bookmarks = new HashMap<>();
    private final Map<Integer, Map<Integer, Integer>> likes = new HashMap<>();
    private final Map<Integer, Integer> views = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final Set<String> blocked = new HashSet<>();
    private int nextBookmark = 1;
    private HttpServer server;

    public NewsBackend() {
        try {
            JSONObject file = new JSONObject(read("news.json"));
            sources = file.getJSONObject("sources");
            currency = new JSONObject(read("currency.json"));
            weather = new JSONObject(read("weather.json"));
            long now = now();
            JSONArray items = file.getJSONArray("news");
            for (int i = 0; i < items.length(); i++) {
                JSONObject n = items.getJSONObject(i);
                String age = n.getString("age");
                long minutes = Long.parseLong(age.substring(0, age.length() - 1)) * (age.endsWith("h") ? 60 : 1);
                news.add(new Item(n.getInt("id"), n.getInt("category"), n.getInt("source"), n.getString("title"),
                        n.getString("desc"), n.getInt("view"), n.getInt("plus"), n.getInt("minus"),
                        now - minutes * 60, n.optString("image", null)));
            }
            news.sort(Comparator.comparingLong(Item::pubtime).reversed());
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + data.toAbsolutePath(), e);
        }
    }

    // ------------------------------------------------------------------ Java API

    /** Starts on a free port of 127.0.0.1 and returns the port. */
    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::exchange);
        server.start();
        return port();
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Points the JVM's http proxy at this server, so every placeholder host of the app reaches it. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    /** Every request to this host gets HTTP 403 (the domain report aside, which the app sends to it). */
    public synchronized void block(String host) {
        blocked.add(host.toLowerCase());
    }

    public synchronized void unblock(String host) {
        blocked.remove(host.toLowerCase());
    }

    public synchronized int addUser(String email, String password, boolean verified, String name) {
        User user = new User(users.size() + 1, email, password, verified, name);
        users.put(email, user);
        return user.id;
    }

    public synchronized User user(String email) {
        return users.get(email);
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The last code mailed to this address, or null. */
    public synchronized String lastCode(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--)
            if (outbox.get(i).to().equals(email)) return outbox.get(i).code();
        return null;
    }

    public synchronized List<Integer> subscriptions(String email) {
        return new ArrayList<>(subscriptions.getOrDefault(users.get(email).id, List.of()));
    }

    /** The news ids the user has bookmarked, newest first. */
    public synchronized List<Integer> bookmarks(String email) {
        return bookmarksOf(users.get(email)).stream().map(Bookmark::news).collect(Collectors.toList());
    }

    /** The user's vote on a news item: 1, -1 or 0. */
    public synchronized int like(String email, int newsId) {
        return likes.getOrDefault(newsId, Map.of()).getOrDefault(users.get(email).id, 0);
    }

    /** The views the app has reported for a news item. */
    public synchronized int views(int newsId) {
        return views.getOrDefault(newsId, 0);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** The server no longer has the news item: its requests get a status other than 0. */
    public synchronized void withdraw(int newsId) {
        news.removeIf(item -> item.id() == newsId);
    }

    /** The news ids and titles, newest first. */
    public synchronized Map<Integer, String> titles() {
        Map<Integer, String> titles = new LinkedHashMap<>();
        news.forEach(n -> titles.put(n.id(), n.title()));
        return titles;
    }

    /** A host as the domains travel: encrypt(Base64(32 chars + Base64(encrypt(host)) + 32 chars)). */
    public static String encodeDomain(String host) {
        try {
            String inner = Base64.getEncoder().encodeToString(encrypt(host, KEY).getBytes(StandardCharsets.UTF_8));
            String padded = pad() + inner + pad();
            return encrypt(Base64.getEncoder().encodeToString(padded.getBytes(StandardCharsets.UTF_8)), KEY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private synchronized void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (blocked.contains(host.toLowerCase())) {
                send(ex, 403, "text/plain", "blocked".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                JSONObject answer = api(path.replaceAll("/+$", ""), params);
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        (answer == null ? error("unknown endpoint", "-404") : answer).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = data.resolve(path.substring(1)).normalize();
                if (file.startsWith(data.resolve("images")) && Files.isRegularFile(file))
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                else
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", error(String.valueOf(e), "-500").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    // ------------------------------------------------------------------ API

    private JSONObject api(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/api/domains": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < DOMAINS.length; i++)
                    list.put(new JSONObject().put("id", String.valueOf(i + 1)).put("domain", encodeDomain(DOMAINS[i])).put("ssl", "0"));
                return new JSONObject().put("domains", list);
            }
            case "/api/domainreport":
                reports.add(new Report(Integer.parseInt(p.get("domain")), p.get("ip")));
                return status("domainreport", 0, "گزارش ثبت شد");
            case "/api/login": return login(p);
            case "/api/signup": return signup(p);
            case "/api/verify": {
                User u = users.get(p.get("email"));
                boolean ok = u != null && p.get("code") != null && p.get("code").equals(verifyCodes.get(u.email));
                if (ok) {
                    u.verified = true;
                    verifyCodes.remove(u.email);
                }
                return status("verify", ok ? 0 : 14, ok ? "حساب تأیید شد" : "کد تأیید نادرست است");
            }
            case "/api/forgot": {
                User u = users.get(p.get("email"));
                if (u == null) return status("forgot", 16, "این ایمیل ثبت نشده است");
                String code = code();
                resetCodes.values().remove(u.email);
                resetCodes.put(code, u.email);
                outbox.add(new Mail(u.email, "reset", code));
                return status("forgot", 0, "کد بازیابی فرستاده شد");
            }
            case "/api/changepassword": {
                String email = p.get("code") == null ? null : resetCodes.get(p.get("code"));
                String password = p.get("password");
                if (email == null || password == null || password.isEmpty()) return status("forgot", 17, "کد نادرست است");
                resetCodes.remove(p.get("code"));
                users.get(email).password = password;
                return status("forgot", 0, "رمز عبور تغییر کرد");
            }
            case "/api/currency": {
                JSONArray list = new JSONArray(), all = currency.getJSONArray("data");
                String type = p.getOrDefault("type", "0");
                for (int i = 0; i < all.length(); i++)
                    if (type.equals("0") || type.equals(all.getJSONObject(i).getString("group"))) list.put(all.get(i));
                return new JSONObject().put("currency", new JSONObject().put("data", list).put("lastupdate", String.valueOf(now())));
            }
            case "/api/forecast": {
                JSONArray days = weatherOf(p.get("city")).getJSONArray("forecast"), list = new JSONArray();
                Calendar day = Calendar.getInstance();
                for (int i = 0; i < days.length(); i++, day.add(Calendar.DAY_OF_MONTH, 1))
                    list.put(new JSONObject(days.getJSONObject(i).toString()).put("day", DAYS[day.get(Calendar.DAY_OF_WEEK) - 1]));
                return new JSONObject().put("forecast", new JSONObject().put("weather", list).put("lastupdate", String.valueOf(now())));
            }
            case "/api/home": {
                String city = weather.has(String.valueOf(p.get("city"))) ? p.get("city") : weather.keys().next();
                JSONObject w = weather.getJSONObject(city);
                JSONObject current = new JSONObject().put("temp", w.getString("temp")).put("city", city)
                        .put("icon", w.getString("icon")).put("desc", w.getString("desc"));
                return new JSONObject().put("home", new JSONObject().put("weather", current).put("news", page(listed(p), p, null)));
            }
            case "/api/news": return new JSONObject().put("news", page(listed(p), p, null));
            case "/api/search": {
                String keyword = p.getOrDefault("keyword", "").trim().toLowerCase();
                Stream<Item> found = listed(p).filter(n -> n.title().toLowerCase().contains(keyword)
                        || n.desc().replaceAll("<[^>]*>", "").toLowerCase().contains(keyword));
                return new JSONObject().put("search", new JSONObject().put("news", page(found, p, null)));
            }
            case "/api/popular": {
                long since = "week".equals(p.get("type")) ? now() - 7 * 24 * 3600 : Long.MIN_VALUE;
                Stream<Item> popular = listed(p).filter(n -> n.pubtime() >= since)
                        .sorted(Comparator.comparingInt(this::viewCount).reversed());
                return new JSONObject().put("news", page(popular, p, null));
            }
            default:
                return signedIn(path, p);
        }
    }

    /** The endpoints that need the user's `key`. */
    private JSONObject signedIn(String path, Map<String, String> p) throws Exception {
        if (!path.matches("/api/(subscriptions|multisubscribe|reader|bookmarknews|bookmarks?|unbookmark|view|likes?|user/update|user/password)"))
            return null;
        User u = userOfKey(p.get("key"));
        // the key holds the current password: a change of password is refused in the endpoint's own answer
        if (u == null && path.equals("/api/user/password")) return status("user_password", 12, "رمز عبور فعلی نادرست است");
        if (u == null) return error("کاربر یا رمز عبور نادرست است", "-1");
        Item item = p.containsKey("news") ? item(p.get("news")) : null;
        switch (path) {
            case "/api/subscriptions":
                return new JSONObject().put("subscriptions", new JSONArray(subscriptions.getOrDefault(u.id, List.of())));
            case "/api/multisubscribe": {
                List<Integer> categories = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(p.get("category"));
                    for (int i = 0; i < array.length(); i++) categories.add(Integer.parseInt(array.getString(i)));
                } catch (Exception e) {
                    return status("multisubscribe", 1, "دسته‌ها نادرست است");
                }
                subscriptions.put(u.id, categories);
                return status("multisubscribe", 0, "دسته‌ها ثبت شد");
            }
            case "/api/reader":
                return new JSONObject().put("reader", new JSONObject().put("news", page(listed(p), p, u)));
            case "/api/bookmarknews":
                return new JSONObject().put("news", page(bookmarksOf(u).stream().map(b -> item(b.news())), p, u));
            case "/api/bookmarks": {
                Set<Integer> categories = categories(p.get("category"));
                JSONArray list = new JSONArray();
                for (Bookmark b : bookmarksOf(u).stream().filter(b -> categories.isEmpty() || categories.contains(item(b.news()).category()))
                        .skip(number(p.get("from"), 0)).limit(number(p.get("limit"), 20)).collect(Collectors.toList()))
                    list.put(new JSONObject().put("id", String.valueOf(b.id())).put("news", String.valueOf(b.news()))
                            .put("time", String.valueOf(b.time())));
                return new JSONObject().put("bookmarks", list);
            }
            case "/api/view":
                if (item == null) return status("view", 1, "خبر پیدا نشد");
                views.merge(item.id(), 1, Integer::sum);
                return status("view", 0, "بازدید ثبت شد");
            case "/api/like": {
                String type = p.get("type");
                boolean ok = item != null && ("1".equals(type) || "-1".equals(type));
                if (ok) likes.computeIfAbsent(item.id(), k -> new HashMap<>()).put(u.id, Integer.parseInt(type));
                JSONObject answer = status("like", ok ? 0 : 1, ok ? "رأی ثبت شد" : "رأی نادرست است");
                answer.getJSONObject("like").put("type", String.valueOf(type)); // the app reads it in every answer
                return answer;
            }
            case "/api/likes": {
                if (item == null) return error("خبر پیدا نشد", "1");
                return new JSONObject().put("likes", new JSONObject().put("plus", String.valueOf(votes(item, 1)))
                        .put("minus", String.valueOf(votes(item, -1))).put("user", String.valueOf(u.id))
                        .put("userlike", String.valueOf(likes.getOrDefault(item.id(), Map.of()).getOrDefault(u.id, 0))));
            }
            case "/api/bookmark":
                if (item == null) return status("bookmark", 1, "خبر پیدا نشد");
                if (bookmarksOf(u).stream().noneMatch(b -> b.news() == item.id()))
                    bookmarks.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, new Bookmark(nextBookmark++, item.id(), now()));
                return status("bookmark", 0, "نشان شد");
            case "/api/unbookmark":
                if (item == null) return status("unbookmark", 1, "خبر پیدا نشد");
                bookmarksOf(u).removeIf(b -> b.news() == item.id());
                return status("unbookmark", 0, "نشان برداشته شد");
            case "/api/user/update":
                if (p.containsKey("name")) u.name = p.get("name");
                if (p.containsKey("mobile")) u.mobile = p.get("mobile");
                if (p.containsKey("city")) u.city = p.get("city");
                return status("user_update", 0, "اطلاعات به‌روز شد");
            case "/api/user/password": {
                String next = p.get("npassword");
                if (!u.password.equals(p.get("cpassword"))) return status("user_password", 12, "رمز عبور فعلی نادرست است");
                if (next == null || next.isEmpty()) return status("user_password", 15, "رمز عبور تازه نادرست است");
                u.password = next;
                return status("user_password", 0, "رمز عبور تغییر کرد");
            }
            default:
                return null; // not reached: the path was matched above
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        User u = users.get(p.get("username"));
        if (u == null) return status("login", 11, "این ایمیل ثبت نشده است");
        String password;
        try {
            String token = new String(unbase64(p.get("xpassword")), StandardCharsets.UTF_8);
            password = new String(unbase64(token.substring(32)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            password = null;
        }
        if (!u.password.equals(password)) return status("login", 12, "رمز عبور نادرست است");
        if (!u.verified) return status("login", 13, "حساب هنوز تأیید نشده است");
        JSONObject answer = status("login", 0, "خوش آمدید");
        answer.getJSONObject("login").put("info", new JSONObject().put("mobile", orNull(u.mobile)).put("city", orNull(u.city))
                .put("name", orNull(u.name)).put("id", String.valueOf(u.id)));
        return answer;
    }

    private JSONObject signup(Map<String, String> p) throws Exception {
        boolean appKey;
        try {
            String padded = new String(unbase64(p.get("key")), StandardCharsets.UTF_8);
            String hex = new String(unbase64(padded.substring(32)), StandardCharsets.UTF_8).trim();
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            String cipherText = new String(bytes, StandardCharsets.UTF_8);
            appKey = SIGNUP_KEY.equals(decrypt(cipherText, SIGNUP_CIPHER_KEY));
        } catch (Exception e) {
            appKey = false;
        }
        String email = p.get("email"), password = p.get("password");
        if (!appKey) return error("کلید برنامه نادرست است", "-1");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) return error("ایمیل یا رمز عبور خالی است", "-2");
        if (users.containsKey(email)) return error("این ایمیل پیش‌تر ثبت شده است", "-204");
        addUser(email, password, false, null);
        String code = code();
        verifyCodes.put(email, code);
        outbox.add(new Mail(email, "verify", code));
        return status("signup", 0, "کد تأیید فرستاده شد");
    }

    // ------------------------------------------------------------------ news lists

    /** The news of the requested categories, newest first; order "today" keeps today's alone. */
    private Stream<Item> listed(Map<String, String> p) {
        Set<Integer> categories = categories(p.get("category"));
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long since = "today".equals(p.get("order")) ? midnight.getTimeInMillis() / 1000 : Long.MIN_VALUE;
        return news.stream().filter(n -> (categories.isEmpty() || categories.contains(n.category())) && n.pubtime() >= since);
    }

    /** "[1,3]", "2", or "0" / nothing for all; an empty set means all. */
    private static Set<Integer> categories(String text) {
        Set<Integer> set = new HashSet<>();
        if (text == null || text.isBlank()) return set;
        for (String part : text.replaceAll("[\\[\\]\"\\s]", "").split(","))
            if (!part.isEmpty()) set.add(Integer.parseInt(part));
        set.remove(0);
        return set;
    }

    private JSONArray page(Stream<Item> items, Map<String, String> p, User u) {
        JSONArray list = new JSONArray();
        items.skip(number(p.get("from"), 0)).limit(number(p.get("limit"), 20)).forEach(n -> list.put(json(n, u)));
        return list;
    }

    private JSONObject json(Item n, User u) {
        try {
            JSONArray images = new JSONArray();
            if (n.image() != null)
                for (int width : new int[]{160, 320, 480, 720})
                    images.put(new JSONObject().put("width", String.valueOf(width)).put("image", n.image()));
            int bookmark = u != null && bookmarksOf(u).stream().anyMatch(b -> b.news() == n.id()) ? 1 : 0;
            int userlike = u == null ? 0 : likes.getOrDefault(n.id(), Map.of()).getOrDefault(u.id, 0);
            return new JSONObject().put("id", String.valueOf(n.id())).put("title", n.title()).put("desc", n.desc())
                    .put("category", String.valueOf(n.category())).put("view", String.valueOf(viewCount(n)))
                    .put("bookmark", String.valueOf(bookmark))
                    .put("likes", new JSONObject().put("plus", String.valueOf(votes(n, 1))).put("minus", String.valueOf(votes(n, -1)))
                            .put("userlike", String.valueOf(userlike)))
                    .put("dsource", new JSONObject().put("id", String.valueOf(n.source())).put("name", sources.getString(String.valueOf(n.source()))))
                    .put("source", String.valueOf(n.source())).put("pubtime", String.valueOf(n.pubtime()))
                    .put("images", images).put("thumb", n.image() == null ? "null" : n.image());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private int viewCount(Item n) {
        return n.view() + views.getOrDefault(n.id(), 0);
    }

    private int votes(Item n, int type) {
        long count = likes.getOrDefault(n.id(), Map.of()).values().stream().filter(v -> v == type).count();
        return (type == 1 ? n.plus() : n.minus()) + (int) count;
    }

    private Item item(Object id) {
        for (Item n : news) if (String.valueOf(n.id()).equals(String.valueOf(id).trim())) return n;
        return null;
    }

    private List<Bookmark> bookmarksOf(User u) {
        return bookmarks.getOrDefault(u.id, new ArrayList<>());
    }

    private JSONObject weatherOf(String city) throws Exception {
        return weather.has(String.valueOf(city)) ? weather.getJSONObject(city) : weather.getJSONObject(weather.keys().next());
    }

    // ------------------------------------------------------------------ helpers

    /** The user that the `key` parameter, encrypt(email + " " + password), names, if the password is right. */
    private User userOfKey(String key) {
        try {
            String text = decrypt(key, KEY);
            int space = text.indexOf(' ');
            User u = users.get(text.substring(0, space));
            return u != null && u.password.equals(text.substring(space + 1)) ? u : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject status(String name, int status, String msg) throws Exception {
        return new JSONObject().put(name, new JSONObject().put("msg", msg).put("status", String.valueOf(status)));
    }

    private static JSONObject error(String msg, String status) {
        try {
            return new JSONObject().put("error", new JSONObject().put("msg", msg).put("status", status).put("code", status));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object orNull(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    private static int number(String text, int otherwise) {
        try {
            return Math.max(0, Integer.parseInt(text.trim()));
        } catch (Exception e) {
            return otherwise;
        }
    }

    private String code() {
        return String.format("%05d", random.nextInt(100000));
    }

    private static String pad() {
        return String.format("%032x", new BigInteger(128, new SecureRandom()));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String read(String name) throws IOException {
        return Files.readString(data.resolve(name), StandardCharsets.UTF_8);
    }

    private static byte[] unbase64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        cipher.init(mode, new SecretKeySpec(md5, "AES"));
        return cipher;
    }

    static String encrypt(String text, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(unbase64(text)), StandardCharsets.UTF_8);
    }
}
