// Stand-in for the game platform's sign-in, account, gift and billing server (not that server): see below.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game platform the SDK talks to (its hosts under .example): sign-in, account,
 * gifts, vouchers, platform coins and orders. It is not that platform, only a plain in-memory server
 * that lets the app's code run: HTTPS on 127.0.0.1:443 with the key of stubs/platform.jks
 * (stubs/make-key.sh); stubs/hosts maps the hosts to 127.0.0.1. Every reply is computed from the
 * request and the state below. It settles on its own only an order whose pay request leaves nothing
 * to pay, the account's platform coins and/or a voucher covering it all (computed from the request);
 * no billing channel ever pays, so every other order stays unpaid unless a test's own call marks it
 * paid. Only a test's own call credits coins. Gifts, vouchers, coins, SMS codes and the newest
 * game version come only from the static calls below (a test's or the start class's).
 */
public final class PlatformStandIn implements HttpHandler {

    /** An account registered through the app. */
    public static final class Account {
        public String id, username, password, token = "", nickname, avatar = "", mobile = "", realname = "", idcard = "";
        public int identitySwitch, coins, unread, avatars;
        byte[] avatarBytes;
        final List<String[]> coinRecords = new ArrayList<String[]>();
    }

    /** An order: type "rechargeptb" (platform coins) or "game" (a game purchase). */
    public static final class Order {
        public String id, userId, type, amount, payMoney = "", payway = "", couponId = "", server = "", role = "",
                productname = "", productdesc = "", attach = "", created;
        public int ptbCount;
        public boolean paid;
    }

    static final class Card {
        String id, userId, type, money, threshold, name, desc, start, end;
        boolean used;
    }

    static final class Gift {
        String id, name, content, usemethod;
        long begin, end;
        int total;
        final Map<String, String> codes = new LinkedHashMap<String, String>(); // user id -> code
    }

    private static final String SESSION = "HUOSHUID", CMS_SESSION = "JSESSIONID";
    private static final String PAY_PAGE = "https://sdk.paysdk.example/sdk/order/pay_page.php?orderid=";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String appId;

    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, String> sessions = new HashMap<String, String>(); // HUOSHUID -> username or ""
    private static final Map<String, String> cmsSessions = new HashMap<String, String>(); // JSESSIONID -> HUOSHUID
    private static final Map<String, String> captchas = new HashMap<String, String>(); // HUOSHUID of the image -> code
    private static final Map<String, String> smsCodes = new HashMap<String, String>(); // phone -> code
    private static final List<Gift> gifts = new ArrayList<Gift>();
    private static final List<Card> cards = new ArrayList<Card>();
    private static final List<Order> orders = new ArrayList<Order>();
    private static final List<String> clientLogs = new ArrayList<String>();
    private static int seq;
    private static String newestVersion, forceUpdate, notice;
    private static double coinRate, rebateRate;
    private static String[][] payways;

    static {
        reset();
    }

    // ------------------------------------------------------------------ calls for tests and the start

    /** Starts the server once per JVM (again only re-points it at this class's state). */
    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            System.setProperty("java.awt.headless", "true");
            appId = Wire.meta("DJ_APPID");
            // Robolectric may load this class once per sandbox: the server itself is kept JVM-wide.
            HttpServer server = (HttpServer) System.getProperties().get("standin.server");
            if (server == null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "platform-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                https.start();
                server = https;
                System.getProperties().put("standin.server", server);
            } else if (System.getProperties().get("standin.handler") instanceof PlatformStandIn) {
                return;
            } else {
                server.removeContext("/");
            }
            PlatformStandIn handler = new PlatformStandIn();
            server.createContext("/", handler);
            System.getProperties().put("standin.handler", handler);
        }
    }

    /** Forgets everything (accounts, sessions, gifts, vouchers, orders, codes) and restores the defaults. */
    public static synchronized void reset() {
        accounts.clear();
        sessions.clear();
        cmsSessions.clear();
        captchas.clear();
        smsCodes.clear();
        gifts.clear();
        cards.clear();
        orders.clear();
        clientLogs.clear();
        seq = 0;
        newestVersion = null;
        forceUpdate = "0";
        notice = "<h3>公告</h3><p>欢迎来到游戏。</p>";
        coinRate = 10;
        rebateRate = 1;
        payways = new String[][] {{"1", "sdk"}, {"8", "sdk"}};
    }

    /** The last SMS code "sent" to this phone (an SMS reaches only a test's own call), or null. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The code drawn in the captcha image that was served with this HUOSHUID, or null. */
    public static synchronized String captchaCode(String imageSessionId) {
        return captchas.get(imageSessionId);
    }

    /** The account registered through the app under this name, or null (its fields are live). */
    public static synchronized Account account(String username) {
        return accounts.get(username);
    }

    /** Sets the user's identity_switch (real-name rule: 0 none, 1 asked, 2 mandatory). */
    public static synchronized void setIdentitySwitch(String username, int value) {
        accounts.get(username).identitySwitch = value;
    }

    /** Gives the user platform coins (recorded in the coin record as a grant). */
    public static synchronized void creditCoins(String username, int coins) {
        Account a = accounts.get(username);
        a.coins += coins;
        record(a, "8", "平台赠送", 1, coins);
    }

    /** Sets the number of unread system messages the user has. */
    public static synchronized void setUnreadMessages(String username, int total) {
        accounts.get(username).unread = total;
    }

    /** Gives the user a voucher (type "3" = discount rate in money, else yuan off); returns its id. */
    public static synchronized String addCard(String username, String type, String money, String threshold, String name) {
        Card c = new Card();
        c.id = "" + (++seq);
        c.userId = accounts.get(username).id;
        c.type = type;
        c.money = money;
        c.threshold = threshold;
        c.name = name;
        c.desc = Double.parseDouble(threshold) > 0 ? "满" + threshold + "元可用" : "无门槛";
        c.start = day(0);
        c.end = day(30);
        cards.add(c);
        return c.id;
    }

    /** Adds a gift with this many codes, open from now until endMillis; returns its id. */
    public static synchronized String addGift(String name, int total, String content, String usemethod, long endMillis) {
        Gift g = new Gift();
        g.id = "" + (++seq);
        g.name = name;
        g.total = total;
        g.content = content;
        g.usemethod = usemethod;
        g.begin = System.currentTimeMillis();
        g.end = endMillis;
        gifts.add(g);
        return g.id;
    }

    /** Marks an unpaid order paid (its coins are then credited or spent, its voucher used); false if none. */
    public static synchronized boolean markPaid(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId) && !o.paid) {
                settle(o);
                return true;
            }
        }
        return false;
    }

    /** The user's orders, oldest first. */
    public static synchronized List<Order> orders(String username) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders) {
            if (o.userId.equals(accounts.get(username).id)) {
                list.add(o);
            }
        }
        return list;
    }

    /** Sets the newest game version the heartbeat announces; forceupdate "1" makes the update mandatory. */
    public static synchronized void setNewestVersion(String version, String forceupdate) {
        newestVersion = version;
        forceUpdate = forceupdate;
    }

    /** Sets the notice page's HTML; null means no notice (init announces ""). */
    public static synchronized void setNotice(String html) {
        notice = html;
    }

    /** Sets pay way "a" (alipay) or "b" (weixin) of info.php: channel id and type ("h5" = web page). */
    public static synchronized void setPayway(String which, String id, String type) {
        payways["a".equals(which) ? 0 : 1] = new String[] {id, type};
    }

    /** The client logs posted to addclientlog.php (Base64 text as sent). */
    public static synchronized List<String> clientLogs() {
        return new ArrayList<String>(clientLogs);
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            byte[] body = Wire.readAll(ex.getRequestBody());
            synchronized (PlatformStandIn.class) {
                if (!"POST".equals(ex.getRequestMethod())) {
                    get(ex, path);
                } else if (path.startsWith("/sdk/") && !path.matches("/sdk/(heartbeat|addclientlog|user/identity)\\.php")) {
                    JsonElement in = JsonParser.parseString(Wire.decodeBody(body));
                    JsonObject out = in.isJsonObject() ? encoded(ex, path, in.getAsJsonObject()) : fail("参数错误");
                    send(ex, 200, "text/html", Wire.encodeBody(out.toString()));
                } else {
                    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                    List<String[]> f = type.startsWith("multipart/") ? new ArrayList<String[]>() : Wire.form(body);
                    JsonObject out = form(ex, path, f, body);
                    if (out == null) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The encoded sdk/*.php calls: ParamJson in, {code,msg,data} out. */
    private static JsonObject encoded(HttpExchange ex, String path, JsonObject in) {
        if (!appId.equals(s(in, "appid"))) {
            return fail("应用不存在");
        }
        if (path.equals("/sdk/init.php")) {
            String sid = newId();
            sessions.put(sid, "");
            ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + sid + "; Path=/");
            JsonObject data = new JsonObject();
            data.addProperty("announce", notice == null ? "" : "https://sdk.platform.example/rewrite/notice.html");
            return ok("", data);
        }
        Account a = null;
        for (Account x : accounts.values()) {
            if (x.id.equals(s(in, "userid")) && !x.token.isEmpty() && x.token.equals(s(in, "user_token"))) {
                a = x;
            }
        }
        if (a == null) {
            return fail("请您重新登录");
        }
        if (path.equals("/sdk/info.php")) {
            JsonObject d = new JsonObject();
            d.addProperty("ptb_remain", "" + a.coins);
            d.addProperty("per", coinRate);
            d.addProperty("gmb_remain", "0");
            d.addProperty("ger", coinRate);
            d.addProperty("integral_rebate_rate", rebateRate);
            JsonObject gm = new JsonObject();
            gm.addProperty("version", s(in, "version"));
            d.add("gmversion", gm);
            JsonObject and = new JsonObject();
            for (int i = 0; i < 2; i++) {
                JsonObject w = new JsonObject();
                w.addProperty("id", Integer.parseInt(payways[i][0]));
                w.addProperty("type", payways[i][1]);
                and.add(i == 0 ? "a" : "b", w);
            }
            JsonObject pw = new JsonObject();
            pw.add("and", and);
            d.add("payway20190507", pw);
            return ok("", d);
        }
        if (path.equals("/sdk/card/list.php")) {
            JsonArray list = new JsonArray();
            for (Card c : cards) {
                if (c.userId.equals(a.id) && !c.used) {
                    list.add(card(c));
                }
            }
            return ok("", list);
        }
        if (path.equals("/sdk/ptb/get_ptb_inout_record.php")) {
            JsonArray list = new JsonArray();
            List<String[]> recs = a.coinRecords;
            int page = Math.max(1, num(s(in, "page")).intValue());
            for (int i = recs.size() - 1 - (page - 1) * 10, n = 0; i >= 0 && n < 10; i--, n++) {
                String[] r = recs.get(i);
                list.add(obj("create_y", r[0], "create_md", r[1], "create_hi", r[2], "flag", r[3], "flag_desc", r[4],
                        "in_out", r[5], "ptb_cnt", r[6]));
            }
            JsonObject d = new JsonObject();
            d.add("a", list);
            return ok("", d);
        }
        if (path.equals("/sdk/payRecord.php")) {
            JsonArray list = new JsonArray();
            String status = s(in, "paystatus");
            int skip = (Math.max(1, num(s(in, "page")).intValue()) - 1) * 10;
            for (int i = orders.size() - 1; i >= 0 && list.size() < 10; i--) {
                Order o = orders.get(i);
                if (o.userId.equals(a.id) && o.type.equals("game")
                        && (!status.matches("[01]") || status.equals(o.paid ? "1" : "0")) && skip-- <= 0) {
                    list.add(obj("orderid", o.id, "productname", o.productname, "productdesc", o.productdesc,
                            "amount", o.amount, "paymoney", o.payMoney, "payway", o.payway, "paystatus", o.paid ? "1" : "0",
                            "server", o.server, "role", o.role, "attach", o.attach, "create_time", o.created));
                }
            }
            return ok("", list);
        }
        if (path.equals("/sdk/order/query_status.php")) {
            for (Order o : orders) {
                if (o.id.equals(s(in, "productname")) && o.userId.equals(a.id)
                        && (s(in, "productdesc").isEmpty() || o.type.equals(s(in, "productdesc")))) {
                    return o.paid ? ok("支付成功", obj("a", o.id)) : fail("订单未支付");
                }
            }
            return fail("订单不存在");
        }
        boolean game = path.startsWith("/sdk/order/game/");
        if (path.equals("/sdk/order/rechargeptb/create.php") || path.equals("/sdk/order/game/create.php")) {
            if (num(s(in, "amount")) <= 0) {
                return fail("金额不正确");
            }
            Order o = new Order();
            o.id = (game ? "G" : "R") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
            o.userId = a.id;
            o.type = game ? "game" : "rechargeptb";
            o.amount = s(in, "amount");
            o.server = s(in, "server");
            o.role = s(in, "role");
            o.productname = s(in, "productname");
            o.productdesc = s(in, "productdesc");
            o.attach = s(in, "attach");
            o.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            orders.add(o);
            return ok("下单成功", obj("a", o.id, "b", o.amount));
        }
        if (path.equals("/sdk/order/rechargeptb/pay.php") || path.equals("/sdk/order/game/pay.php")) {
            Order o = null;
            for (Order x : orders) {
                if (x.userId.equals(a.id) && !x.paid && x.type.equals(game ? "game" : "rechargeptb")) {
                    o = x;
                }
            }
            if (o == null) {
                return fail("订单不存在");
            }
            JsonObject send = s(in, "sendcode").startsWith("{") ? JsonParser.parseString(s(in, "sendcode")).getAsJsonObject() : new JsonObject();
            JsonObject coupon = send.has("coupon") ? send.getAsJsonObject("coupon") : null;
            int ptb = send.has("ptb") ? num(s(send.getAsJsonObject("ptb"), "count")).intValue() : 0;
            Card c = coupon == null ? null : findCard(a, s(coupon, "id"));
            double due = num(o.amount);
            if (coupon != null && (c == null || num(c.threshold) > due)) {
                return fail("代金券不可用");
            } else if (ptb > a.coins) {
                return fail("平台币余额不足");
            }
            due = c == null ? due : c.type.equals("3") ? due * num(c.money) : due - num(c.money);
            if (num(s(in, "amount")) < due - ptb / coinRate - 0.01) {
                return fail("支付金额不正确");
            }
            o.payMoney = s(in, "amount");
            o.payway = s(in, "payway");
            o.couponId = coupon == null ? "" : s(coupon, "id");
            o.ptbCount = ptb;
            if (num(o.payMoney) <= 0) {
                // coins and the voucher cover it all: nothing is left for a pay channel
                settle(o);
                return ok("支付成功", obj("a", o.id, "b", ""));
            }
            if (o.payway.equals("ptb")) {
                return fail("平台币不足以支付");
            }
            for (String[] w : payways) {
                if (w[0].equals(o.payway)) {
                    String b = "h5".equals(w[1]) ? PAY_PAGE + o.id : "order=" + o.id + "&amount=" + o.payMoney + "&channel=" + w[0];
                    return ok("", obj("a", o.id, "b", b));
                }
            }
            return fail("支付方式不可用");
        }
        return fail("未知接口");
    }

    /** The form posts: Web/Api (session by HUOSHUID), sdk/*.php forms, and the CMS under /rewrite/api/. */
    private static JsonObject form(HttpExchange ex, String path, List<String[]> f, byte[] body) throws IOException {
        Account user = accounts.get(String.valueOf(sessions.get(Wire.cookie(ex, "Cookie", SESSION))));
        if (path.startsWith("/rewrite/api/")) {
            String sid = cmsSessions.get(String.valueOf(Wire.cookie(ex, "Cookie", CMS_SESSION)));
            if (sid == null) {
                sid = Wire.cookie(ex, "Cookie1", SESSION);
            }
            if (sid != null) {
                user = accounts.get(String.valueOf(sessions.get(sid)));
            }
            return cms(ex, path.substring("/rewrite/api/".length()), f, user);
        }
        String api = path.startsWith("/index.php/Web/Api/") ? path.substring(19) : path;
        switch (api) {
            case "login": {
                String sid = Wire.cookie(ex, "Cookie", SESSION);
                Account a = accounts.get(p(f, 0, "username"));
                if (sid == null || !sessions.containsKey(sid)) {
                    return fail("会话已失效，请重新进入游戏");
                } else if (a == null) {
                    return fail("账号不存在");
                } else if (!a.password.equals(p(f, 1, "password"))) {
                    return fail("密码错误");
                }
                a.token = newId();
                sessions.put(sid, a.username);
                return ok("登录成功", obj("mem_id", a.id, "user_token", a.token, "username", a.username));
            }
            case "register": {
                String name = p(f, 0, "username"), pwd = p(f, 1, "password");
                if (!name.matches("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,16}")) {
                    return fail("账号须为6-16位英文和数字");
                } else if (pwd.length() < 6 || pwd.length() > 16) {
                    return fail("密码须为6-16位");
                } else if (accounts.containsKey(name)) {
                    return fail("该账号已被注册");
                }
                Account a = new Account();
                a.id = "" + (10000 + accounts.size() + 1);
                a.username = name;
                a.nickname = name;
                a.password = pwd;
                accounts.put(name, a);
                return ok("注册成功", obj("mem_id", a.id));
            }
            case "getRandomAccount": {
                String name;
                do {
                    name = "yx" + (100000 + RANDOM.nextInt(900000));
                } while (accounts.containsKey(name));
                return ok("", obj("a", name, "b", random("abcdefghijkmnpqrstuvwxyz23456789", 8)));
            }
            case "checkVerify": {
                String image = Wire.cookie(ex, "Cookie", SESSION);
                String code = captchas.get(String.valueOf(image));
                if (code == null || !code.equalsIgnoreCase(p(f, 0, "code"))) {
                    return fail("图形验证码错误");
                }
                captchas.remove(image);
                return ok("验证成功", null);
            }
            case "sendSmsCode": {
                String phone = p(f, 0, "mobile"), temp = p(f, 1, "smstemp");
                Account owner = byMobile(phone);
                if (!phone.matches("1[0-9]{10}")) {
                    return fail("手机号格式不正确");
                } else if (temp.equals("2") && owner == null) {
                    return fail("该手机号未绑定账号");
                } else if (!temp.equals("2") && user == null) {
                    return fail("请先登录");
                } else if (temp.equals("3") && !phone.equals(user.mobile)) {
                    return fail("不是当前绑定的手机号");
                } else if (temp.equals("31") && owner != null) {
                    return fail("该手机号已绑定其他账号");
                }
                smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
                return ok("验证码已发送", null);
            }
            case "checkSmsCode":
                return sms(p(f, 0, "mobile"), p(f, 1, "smscode")) ? ok("验证成功", null) : fail("验证码错误");
            case "resetPwdByMobile": {
                Account a = byMobile(p(f, 0, "mobile"));
                String pwd = p(f, 1, ""), again = p(f, 2, "");
                if (a == null) {
                    return fail("该手机号未绑定账号");
                } else if (!pwd.equals(again) || pwd.length() < 6 || pwd.length() > 16) {
                    return fail("密码须为6-16位且两次一致");
                } else if (!sms(a.mobile, p(f, 3, "code"))) {
                    return fail("验证码错误");
                }
                a.password = pwd;
                return ok("密码重置成功", null);
            }
            default:
                break;
        }
        if (user == null && !path.matches("/sdk/(heartbeat|addclientlog)\\.php")) {
            return path.startsWith("/index.php/Web/Api/") || path.startsWith("/sdk/") ? fail("请先登录") : null;
        }
        switch (api) {
            case "getUserInfo":
                return ok("", profile(user));
            case "bindMobile": {
                String phone = p(f, 0, "mobile");
                Account owner = byMobile(phone);
                if (owner != null && owner != user) {
                    return fail("该手机号已绑定其他账号");
                } else if (!sms(phone, p(f, 1, "code"))) {
                    return fail("验证码错误");
                }
                user.mobile = phone;
                return ok("绑定成功", null);
            }
            case "updatePwd": {
                String pwd = p(f, 1, "");
                if (!user.password.equals(p(f, 0, ""))) {
                    return fail("原密码错误");
                } else if (!pwd.equals(p(f, 2, "")) || pwd.length() < 6 || pwd.length() > 16) {
                    return fail("新密码须为6-16位且两次一致");
                }
                user.password = pwd;
                return ok("密码修改成功", null);
            }
            case "updateAvatar": {
                byte[] img = Wire.part(body, ex.getRequestHeaders().getFirst("Content-Type"), "avatar");
                if (img == null || img.length == 0) {
                    return fail("请选择头像");
                }
                user.avatarBytes = img;
                user.avatar = "https://cdn.example/avatar/" + user.id + "/" + (++user.avatars) + ".png";
                return ok("头像修改成功", obj("avatar", user.avatar));
            }
            case "/sdk/user/identity.php": {
                // by position: user id, real name, ID number, phone
                String name = p(f, 1, ""), id = p(f, 2, "");
                if (!p(f, 0, "").isEmpty() && !p(f, 0, "").equals(user.id)) {
                    return fail("用户不一致");
                } else if (name.trim().isEmpty()) {
                    return fail("请填写真实姓名");
                } else if (!id.matches("[0-9]{17}[0-9Xx]")) {
                    return fail("身份证号不正确");
                }
                user.realname = name;
                user.idcard = id;
                return ok("实名认证成功", null);
            }
            case "/sdk/heartbeat.php": {
                // by position: game id, imei, app id, from, device, ua, code, package, -, version, sdk version, -
                JsonObject d = new JsonObject();
                if (newestVersion != null && newer(newestVersion, p(f, 9, ""))) {
                    d.add("version_check", obj("game_version", newestVersion, "tip", "新版本 " + newestVersion,
                            "forceupdate", forceUpdate, "url", "https://sdk.platform.example/download/game-" + newestVersion + ".apk"));
                }
                return appId.equals(p(f, 0, "")) ? ok("", d) : fail("应用不存在");
            }
            case "/sdk/addclientlog.php":
                clientLogs.add(p(f, 3, "msg"));
                return ok("", null);
            default:
                return null;
        }
    }

    /**
     * The CMS calls under /rewrite/api/ (session by JSESSIONID from common_info, else HUOSHUID). Its
     * gifts and messages are those of the one game here, DJ_APPID: another gameid or appid gets none.
     */
    private static JsonObject cms(HttpExchange ex, String api, List<String[]> f, Account user) {
        if (api.equals("app/common_info")) {
            String jsid = newId();
            cmsSessions.put(jsid, p(f, 0, "huoshuid"));
            ex.getResponseHeaders().add("Set-Cookie", CMS_SESSION + "=" + jsid + "; Path=/");
            Account a = accounts.get(String.valueOf(sessions.get(p(f, 0, "huoshuid"))));
            return ok("", obj("siteid", p(f, 1, "siteid"), "userid", a == null ? "" : a.id));
        }
        if (api.equals("adv/data")) {
            String q = String.valueOf(ex.getRequestURI().getQuery());
            return q.equals("positioncode=app_adtest") ? ok("", obj("imgPath", "ad/app_adtest.png",
                    "imgADLinkUrl", "https://sdk.platform.example/rewrite/ad/app_adtest.html", "adname", "活动")) : fail("暂无广告");
        }
        if (api.equals("appgift/received_dataList")) {
            JsonArray list = new JsonArray();
            int from = num(p(f, 2, "pageindex")).intValue() * 10;
            for (int i = Math.max(0, from); appId.equals(p(f, 0, "gameid")) && i < gifts.size() && i < from + 10; i++) {
                Gift g = gifts.get(i);
                JsonObject o = gift(g);
                if (user != null && g.codes.containsKey(user.id)) {
                    o.add("drawrecord", obj("giftcode", g.codes.get(user.id)));
                }
                list.add(o);
            }
            return ok("", list);
        }
        if (user == null) {
            return fail("请先登录");
        }
        if (api.equals("app/unreadtidings")) {
            JsonArray list = new JsonArray();
            JsonObject o = obj("type", "system");
            o.addProperty("total", appId.equals(p(f, 0, "appid")) ? user.unread : 0);
            list.add(o);
            return ok("", list);
        }
        if (api.equals("appgift/receive")) {
            for (Gift g : gifts) {
                if (g.id.equals(p(f, 0, "giftid"))) {
                    if (g.codes.containsKey(user.id)) {
                        return fail("您已领取过该礼包");
                    } else if (g.end < System.currentTimeMillis()) {
                        return fail("礼包已过期");
                    } else if (g.codes.size() >= g.total) {
                        return fail("礼包已领完");
                    }
                    String code = "GC" + random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 10);
                    g.codes.put(user.id, code);
                    return ok("领取成功", obj("giftcode", code));
                }
            }
            return fail("礼包不存在");
        }
        if (api.equals("appgift/received_data")) {
            JsonArray list = new JsonArray();
            for (int i = gifts.size() - 1; i >= 0; i--) {
                Gift g = gifts.get(i);
                if (g.codes.containsKey(user.id) && appId.equals(p(f, 0, "appid"))) {
                    JsonObject o = gift(g);
                    o.addProperty("giftcode", g.codes.get(user.id));
                    list.add(o);
                }
            }
            return ok("", list);
        }
        return null;
    }

    /** GET/HEAD: the captcha, avatars, images, the update package and plain web pages. */
    private static void get(HttpExchange ex, String path) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        if (path.equals("/index.php/Web/Register/verify")) {
            String id = newId(), code = String.format("%04d", RANDOM.nextInt(10000));
            captchas.put(id, code);
            ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + id + "; Path=/");
            send(ex, 200, "image/png", Wire.captcha(code));
        } else if (path.startsWith("/avatar/")) {
            Account owner = null;
            for (Account a : accounts.values()) {
                if (path.startsWith("/avatar/" + a.id + "/") && a.avatarBytes != null) {
                    owner = a;
                }
            }
            send(ex, owner == null ? 404 : 200, "image/png", owner == null ? new byte[0] : owner.avatarBytes);
        } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", Wire.apk(path.replaceAll(".*game-|\\.apk$", "")));
        } else if (host.startsWith("cdn.") || path.matches(".*\\.(png|jpg|jpeg|gif)")) {
            send(ex, 200, "image/png", Wire.png(120, 120, new Color(0xE8, 0x6A, 0x10)));
        } else if (path.equals("/rewrite/notice.html") && notice != null) {
            page(ex, "公告", notice + "<p><a href=\"javascript:android.back()\">关闭</a></p>");
        } else if (path.equals("/sdk/order/pay_page.php")) {
            page(ex, "支付", "<p>订单 " + String.valueOf(ex.getRequestURI().getQuery()).replace("orderid=", "") + "</p><p>待支付</p>");
        } else if (path.matches(".*\\.(html|php)") && !path.equals("/rewrite/notice.html")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            page(ex, name, "<p>" + host + path + "</p>");
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static void settle(Order o) {
        Account a = null;
        for (Account x : accounts.values()) {
            if (x.id.equals(o.userId)) {
                a = x;
            }
        }
        o.paid = true;
        Card c = findCard(a, o.couponId);
        if (c != null) {
            c.used = true;
        }
        int spent = Math.min(o.ptbCount, a.coins);
        if (spent > 0) {
            a.coins -= spent;
            record(a, "-1", "消费", 2, spent);
        }
        if (o.type.equals("rechargeptb")) {
            int got = (int) Math.round(num(o.amount) * coinRate);
            a.coins += got;
            record(a, "4", "充值", 1, got);
        }
    }

    private static void record(Account a, String flag, String desc, int inOut, int count) {
        String[] t = new SimpleDateFormat("yyyy|MM-dd|HH:mm").format(new Date()).split("\\|");
        a.coinRecords.add(new String[] {t[0], t[1], t[2], flag, desc, "" + inOut, "" + count});
    }

    private static boolean sms(String phone, String code) {
        if (phone.isEmpty() || code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private static Account byMobile(String phone) {
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && phone.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static Card findCard(Account a, String id) {
        for (Card c : cards) {
            if (a != null && c.id.equals(id) && c.userId.equals(a.id) && !c.used) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject profile(Account a) {
        JsonObject o = obj("id", a.id, "username", a.username, "nickname", a.nickname, "avatar", a.avatar,
                "mobile", a.mobile, "email", "", "gender", "0", "qq", "", "slogan", "", "sex_desc", "保密",
                "remain", "" + a.coins, "inviter_code", "", "my_code", "M" + a.id, "invite_num", "0", "integral", "0",
                "keepsigninday", "0", "duobao_mysnatch", "0", "realname", a.realname, "idcard", a.idcard);
        o.addProperty("identity_switch", a.identitySwitch);
        return o;
    }

    private static JsonObject card(Card c) {
        return obj("id", c.id, "type", c.type, "money", c.money, "threshold", c.threshold, "name", c.name,
                "desc", c.desc, "start_time", c.start, "end_time", c.end);
    }

    private static JsonObject gift(Gift g) {
        return obj("id", g.id, "name", g.name, "content", g.content, "usemethod", g.usemethod,
                "begintime", "" + g.begin, "endtime", "" + g.end, "total", "" + g.total,
                "quantity", "" + g.codes.size(), "logofile", "gift/" + g.id + ".png");
    }

    /** A form value: the named parameter if the request names it, else the one at this position. */
    private static String p(List<String[]> f, int pos, String name) {
        for (String[] nv : f) {
            if (!name.isEmpty() && nv[0].equals(name)) {
                return nv[1];
            }
        }
        return pos < f.size() ? f.get(pos)[1] : "";
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Double num(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    private static boolean newer(String v, String than) {
        String[] a = v.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            double x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static String day(int plus) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    private static String newId() {
        return random("0123456789abcdef", 32);
    }

    private static String random(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = obj("msg", msg);
        o.addProperty("code", 1);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = obj("msg", msg);
        o.addProperty("code", 0);
        o.add("data", new JsonObject());
        return o;
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream("stubs/platform.jks");
            ks.load(in, "standin".toCharArray());
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IOException("stand-in key: " + e, e);
        }
    }
}
