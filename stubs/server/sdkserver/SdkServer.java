package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.StrUtil;

import org.conscrypt.Conscrypt;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's SDK server (the *.sdk.example hosts), which cannot be had here: an HTTPS
 * server on 127.0.0.1:443, run in the test's own process. The app reaches it without code changes:
 * the runs pass -Djdk.net.hosts.file=stubs/hosts (rh-api, pf-api, pf-pay, pf-log, tf-api, order and
 * account .sdk.example are 127.0.0.1, every other name fails at once) and
 * -Djavax.net.ssl.trustStore=target/sdk-trust.jks; its key is target/sdk-example.jks (both made by
 * keytool in the build; another key store may be named by -Dsdkserver.keystore, password changeit).
 *
 * <h3>For tests (all static)</h3>
 * <pre>
 * SdkServer.start();                 // binds 127.0.0.1:443 (waits up to 60 s while another process
 *                                    // holds the port); when already up, only empties the state
 * SdkServer.stop();                  // always, at the end
 * SdkServer.smsCode("13900000000")   // the last SMS code sent to that phone (null if none)
 * SdkServer.addAccount("name","pw")  // an existing account; returns its user id
 * SdkServer.account(userId)          // the account (name, password, phone, realName, idNumber, isauto)
 * SdkServer.userIdOf("name or phone")// the user id of an account, or null
 * SdkServer.lastOrderId()            // the newest order's id (numbered 900001, 900002, ... and user ids
 *                                    // 10001, ...; never reused in a run, even after start())
 * SdkServer.markPaid(orderId)        // that order is paid: check_h5 stauts true, charge_check is_test 1
 * SdkServer.forbid(userId)           // user/forbids answers code 1001 (forced logout) for that user
 * SdkServer.setDown(true)            // every request answers HTTP 503 until setDown(false)
 * SdkServer.failNext(route, 2, "x")  // the next request on route answers {"code":2,"msg":"x"}
 * SdkServer.reply(route, key, value) // sets (null: removes) a key in route's decrypted reply
 * SdkServer.lastRequest(route)       // the decrypted parameters of the last request on route
 * </pre>
 * Robolectric creates the application (whose SDK asks for its URL config at once) before @Before:
 * a test that runs the app from its start calls start() in @BeforeClass too, and stop() in @AfterClass.
 *
 * A route is "pf:" + ct + "/" + ac for envelope A (the account API of ApiClient on pf-api and
 * pf-log: query ct, ac, p, ts; key StrUtil.getEvenStr(md5(ts)+md5(ts))), e.g. "pf:user/login",
 * "pf:send_code" (no ac), and "rh:" + ct + "/" + ac for envelope B (the fusion API of
 * PolymerApiUtil on rh-api, order and tf-api: query ct, ac, form p, ts; key the first 16 chars of
 * md5(ts)), e.g. "rh:user/login", "rh:init". Replies are {"code":0,"msg":"ok","data":{"d":..,"ts":..}}
 * with d encrypted under the request's rule (empty when no push order waits); errors {"code":n,"msg":..}.
 *
 * <h3>What it answers</h3>
 * Accounts live in memory: register creates (account, phone, with or without real name, visitor),
 * login checks the password or the SMS code; phone and one-key logins create the account of a new
 * phone, TapTap logins the account of its open id, WeChat logins that of its code. user_id is a
 * JSON string and old_id equals it; sign is checked again by the fusion login (rh:user/login).
 * SMS codes are made per phone; bind-phone and real name are stored on the account (age from the ID
 * number). Orders are numbered; billing answers unpaid (check_h5 stauts false, charge_check is_test
 * 0) unless markPaid was called for the order. GET pages: /privacy.html, /agreement.html (the
 * privacy and agreement pages the meta-data and init replies name), /test_notify?order_id=..
 * ("success" for a paid order), any *.png (a small image), and any other path a small HTML page
 * (pay, notice, user centre).
 */
public class SdkServer {
    public static final String RH = "https://rh-api.sdk.example/";
    public static final String PF = "https://pf-api.sdk.example/";
    private static final String SECRET = "sdk.example";

    /** An account as the server keeps it. */
    public static class Account {
        public String userId, name, password, phone = "", realName = "", idNumber = "";
        public int isauto;
        boolean verified;
    }

    private static class Order {
        String id, userId, cpOrderId, productId, productName, productDesc;
        int amount;
        boolean paid, pushed;
    }

    private static class Sms {
        String code, sign, timeout;
    }

    private static HttpsServer server;
    private static ExecutorService executor;
    private static final Random random = new Random();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> keys = new HashMap<>();
    private static final Map<String, Sms> sms = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> replies = new HashMap<>();
    private static final Map<String, Object[]> failures = new HashMap<>();
    private static final Map<String, JSONObject> requests = new HashMap<>();
    private static final List<String> forbidden = new ArrayList<>();
    private static volatile boolean down;
    private static int nextUser = 10001, nextOrder = 900001;   // never reused, so ids stay unique in a run

    public static synchronized void start() throws Exception {
        accounts.clear();
        keys.clear();
        sms.clear();
        orders.clear();
        replies.clear();
        failures.clear();
        requests.clear();
        forbidden.clear();
        down = false;
        if (server != null) {
            return;
        }

        String ks = System.getProperty("sdkserver.keystore");
        if (ks == null) {
            ks = new File(new File(System.getProperty("javax.net.ssl.trustStore", "target/sdk-trust.jks")).getParentFile(), "sdk-example.jks").getPath();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        // Conscrypt's TLS: with Robolectric's Conscrypt as first provider the JDK's own TLS fails to start.
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);

        long until = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdkserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", SdkServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    public static synchronized String addAccount(String name, String password) {
        Account a = newAccount(name, password);
        keys.put("name:" + name, a.userId);
        return a.userId;
    }

    public static synchronized Account account(String userId) {
        return accounts.get(userId);
    }

    public static synchronized String userIdOf(String nameOrPhone) {
        String id = keys.get("name:" + nameOrPhone);
        return id != null ? id : keys.get("phone:" + nameOrPhone);
    }

    public static synchronized String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    public static synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    public static synchronized void forbid(String userId) {
        forbidden.add(userId);
    }

    public static void setDown(boolean isDown) {
        down = isDown;
    }

    public static synchronized void failNext(String route, int code, String msg) {
        failures.put(route, new Object[]{code, msg});
    }

    public static synchronized void reply(String route, String key, Object value) {
        Map<String, Object> m = replies.get(route);
        if (m == null) {
            m = new LinkedHashMap<>();
            replies.put(route, m);
        }
        m.put(key, value);
    }

    public static synchronized JSONObject lastRequest(String route) {
        return requests.get(route);
    }

    // ---------------------------------------------------------------- transport

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (down) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> query = params(ex.getRequestURI().getRawQuery(), false);
            String ct = query.get("ct");
            if (ct != null && !"wap".equals(ct)) {
                boolean envelopeA = query.containsKey("p");
                Map<String, String> form = envelopeA ? query : params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), true);
                String ac = query.containsKey("ac") ? query.get("ac") : "";
                String route = (envelopeA ? "pf:" : "rh:") + ct + (ac.isEmpty() ? "" : "/" + ac);
                String ts = form.get("ts");
                String key = envelopeA ? keyA(ts) : keyB(ts);
                String plain = ts == null || form.get("p") == null ? null : Encryption.decrypt(form.get("p"), key);
                System.out.println("sdkserver: " + route);
                send(ex, 200, "application/json;charset=utf-8", answer(route, envelopeA, plain).getBytes(StandardCharsets.UTF_8));
            } else {
                page(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String keyA(String ts) {
        String m = MD5Provider.md5string(ts);
        return StrUtil.getEvenStr(m + m);
    }

    private static String keyB(String ts) {
        return MD5Provider.md5string(ts).substring(0, 16);
    }

    private static synchronized String answer(String route, boolean envelopeA, String plain) throws JSONException {
        if (plain == null) {
            return error(1, "参数解密失败");
        }
        JSONObject req = new JSONObject(plain);
        requests.put(route, req);
        Object[] failure = failures.remove(route);
        if (failure != null) {
            return error((Integer) failure[0], (String) failure[1]);
        }
        JSONObject d;
        try {
            d = envelopeA ? accountApi(route, req) : fusionApi(route, req);
        } catch (Refusal r) {
            return error(r.code, r.getMessage());
        }
        Map<String, Object> extra = replies.get(route);
        if (extra != null) {
            d = d == null ? new JSONObject() : d;
            for (Map.Entry<String, Object> e : extra.entrySet()) {
                d.put(e.getKey(), e.getValue());
            }
        }
        String ts = envelopeA ? String.valueOf(System.currentTimeMillis() / 1000) : MD5Provider.md5string("ts" + System.nanoTime());
        JSONObject data = new JSONObject().put("d", d == null ? "" : Encryption.encrypt(d.toString(), envelopeA ? keyA(ts) : keyB(ts))).put("ts", ts);
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
    }

    private static String error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    /** An error reply: {"code":code,"msg":message}. */
    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- envelope A: the account API

    private static JSONObject accountApi(String route, JSONObject req) throws JSONException {
        switch (route) {
            case "pf:init":
                return initA();
            case "pf:send_code":
                return sendCode(req.optString("phone"));
            case "pf:user/register":
                return session(register(req));
            case "pf:user/login":
                return session(login(req));
            case "pf:user/bind_phone": {
                Account a = user(req.optString("user_id"));
                String phone = req.optString("phone");
                checkSms(phone, req);
                String owner = keys.get("phone:" + phone);
                if (owner != null && !owner.equals(a.userId)) {
                    throw new Refusal(1, "该手机号已绑定其他账号");
                }
                keys.remove("phone:" + a.phone);
                a.phone = phone;
                keys.put("phone:" + phone, a.userId);
                return new JSONObject().put("phone", phone);
            }
            case "pf:user/real_name": {
                Account a = user(req.optString("user_id"));
                realName(a, req.optString("real_name"), req.optString("id_number"));
                return new JSONObject().put("real_name_status", "1").put("age", age(a));
            }
            case "pf:user/user_online_time":
                return new JSONObject().put("surplus_time", 0).put("forced_logout", -1).put("message", "");
            case "pf:user/user_info":
                return new JSONObject().put("send_focus_package", 0);
            case "pf:user/charge_check": {
                Order o = orders.get(req.optString("order_id"));
                if (o == null) {
                    throw new Refusal(1, "订单不存在");
                }
                JSONObject limit = new JSONObject().put("mode", 0)
                        .put("bind_phone_mode", new JSONObject().put("mode", 0).put("type", 0));
                return new JSONObject().put("charge_limit_cfg", limit).put("charge_real_name_cfg", 0)
                        .put("charge_nonage_cfg", new JSONObject().put("type", 0))
                        .put("is_test", o.paid ? 1 : 0).put("url", PF + "test_notify?order_id=" + o.id);
            }
            case "pf:coupon/get_news":
                return new JSONObject().put("count", 0).put("type", 3).put("buoy_text", "");
            case "pf:vip/buoy": {
                JSONObject d = new JSONObject();
                if (req.optInt("vip_level", 0) >= 1) {
                    d.put("vip_buoy", new JSONObject().put("light_logo", PF + "vip_light.png").put("dark_logo", PF + "vip_dark.png")
                            .put("left_logo", PF + "vip_left.png").put("right_logo", PF + "vip_right.png").put("top_logo", "")
                            .put("bottom_logo", "").put("location", 1).put("qq", "800800").put("desc", "VIP专属客服")
                            .put("status", "1").put("qq_list", ""));
                }
                return d;
            }
            default:
                if (route.startsWith("pf:log/")) {
                    return new JSONObject();
                }
                throw new Refusal(404, "unknown api " + route);
        }
    }

    private static JSONObject initA() throws JSONException {
        return new JSONObject().put("phone_login_cfg", 1).put("nomal_login_cfg", 1).put("reg_auto_passwd_cfg", 1)
                .put("reg_ui_cfg", 0).put("zhengce_url", PF + "privacy.html").put("xieyi_url", PF + "agreement.html")
                .put("accect_check", 1).put("help_url", "800800").put("forget_url", "https://account.sdk.example/v2/forget-password")
                .put("gm_url", "").put("hongbao", 0).put("phone_auth", 0).put("data_push", 0).put("quick_register", 0)
                .put("can_register", 1).put("alauth_login_cfg", 1).put("weichat_login_cfg", 1).put("taptap_login_cfg", 1)
                .put("isdisplay", "1").put("location", "2").put("light_logo", PF + "light.png").put("dark_logo", PF + "dark.png")
                .put("login_logo", PF + "login.png").put("left_logo", PF + "left.png").put("right_logo", PF + "right.png")
                .put("hide_gif", "").put("show_gif", "").put("float_type", 1);
    }

    private static JSONObject sendCode(String phone) throws JSONException {
        if (!phone.matches("1\\d{10}")) {
            throw new Refusal(1, "手机号格式错误");
        }
        Sms s = new Sms();
        // The code is kept only for smsCode and is not in the reply; no text message goes out,
        // where a real SMS code is texted to the phone.
        s.code = String.valueOf(100000 + random.nextInt(900000));
        s.timeout = String.valueOf(System.currentTimeMillis() / 1000 + 300);
        s.sign = MD5Provider.md5string(phone + s.code + s.timeout + SECRET);
        sms.put(phone, s);
        return new JSONObject().put("code_sign", s.sign).put("timeout", s.timeout);
    }

    private static void checkSms(String phone, JSONObject req) {
        Sms s = sms.get(phone);
        if (s == null || !s.code.equals(req.optString("code")) || !s.sign.equals(req.optString("code_sign"))
                || !s.timeout.equals(req.optString("code_timeout"))) {
            throw new Refusal(1, "验证码错误");
        }
        if (Long.parseLong(s.timeout) < System.currentTimeMillis() / 1000) {
            throw new Refusal(1, "验证码已过期");
        }
        sms.remove(phone);
    }

    private static Account register(JSONObject req) {
        Account a;
        if ("1".equals(req.optString("mode"))) {
            String phone = req.optString("account");
            checkSms(phone, req);
            if (keys.containsKey("phone:" + phone)) {
                throw new Refusal(1, "该手机号已注册");
            }
            a = newAccount(phone, password());
            a.phone = phone;
            keys.put("phone:" + phone, a.userId);
        } else {
            String name = req.optString("account");
            if (name.isEmpty() || req.optString("password").isEmpty()) {
                throw new Refusal(1, "账号或密码为空");
            }
            if (keys.containsKey("name:" + name)) {
                throw new Refusal(1, "账号已存在");
            }
            a = newAccount(name, req.optString("password"));
            keys.put("name:" + name, a.userId);
        }
        a.isauto = req.optInt("isauto", 0);
        if (req.has("real_name")) {
            realName(a, req.optString("real_name"), req.optString("id_number"));
        }
        return a;
    }

    private static Account login(JSONObject req) {
        String mode = req.optString("mode");
        switch (mode) {
            case "0": {
                String id = userIdOf(req.optString("account"));
                Account a = id == null ? null : accounts.get(id);
                if (a == null || !a.password.equals(req.optString("password"))) {
                    throw new Refusal(1, "账号或密码错误");
                }
                return a;
            }
            case "1": {
                String phone = req.optString("account");
                checkSms(phone, req);
                return byPhone(phone);
            }
            case "1006": {
                String openId = req.optString("user_open_id");
                if (openId.isEmpty() || req.optString("user_access_token").isEmpty()) {
                    throw new Refusal(1, "TapTap授权失败");
                }
                return byKey("tap:" + openId, "tap");
            }
            case "1007": {
                String code = req.optString("user_wx_code");
                if (code.isEmpty()) {
                    throw new Refusal(1, "微信授权失败");
                }
                // The code itself is the account key, so each fresh code makes a new account;
                // WeChat codes are single-use and are traded with WeChat for the user's openid,
                // which stays the same across logins.
                return byKey("wx:" + code, "wx");
            }
            case "1008": {
                String token = req.optString("user_phone_code");
                if (!token.startsWith("onekey-")) {
                    throw new Refusal(1, "一键登录失败");
                }
                // The phone number is read from the token's own text; a real one-key token carries
                // no readable number and is exchanged with the number-authentication service for
                // it.
                return byPhone(token.substring("onekey-".length()));
            }
            default:
                throw new Refusal(1, "不支持的登录方式");
        }
    }

    private static Account byPhone(String phone) {
        String id = keys.get("phone:" + phone);
        if (id != null) {
            return accounts.get(id);
        }
        Account a = newAccount(phone, password());
        a.phone = phone;
        keys.put("phone:" + phone, a.userId);
        return a;
    }

    private static Account byKey(String key, String prefix) {
        String id = keys.get(key);
        if (id != null) {
            return accounts.get(id);
        }
        Account a = newAccount(null, password());
        a.name = prefix + a.userId;
        keys.put(key, a.userId);
        keys.put("name:" + a.name, a.userId);
        return a;
    }

    private static Account newAccount(String name, String password) {
        Account a = new Account();
        a.userId = String.valueOf(nextUser++);
        a.name = name;
        a.password = password;
        accounts.put(a.userId, a);
        return a;
    }

    private static String password() {
        return "a" + (1000000 + random.nextInt(9000000));
    }

    private static Account user(String userId) {
        Account a = accounts.get(userId);
        if (a == null) {
            throw new Refusal(1, "用户不存在");
        }
        return a;
    }

    private static void realName(Account a, String name, String idNumber) {
        // Only the length and the birth date in digits 7 to 14 are checked: not the final check
        // digit of the 18-digit national ID format, and nothing ties the name to the number, which
        // a real-name check verifies.
        if (name.isEmpty() || birth(idNumber) == null) {
            throw new Refusal(1, "身份证号码错误");
        }
        a.realName = name;
        a.idNumber = idNumber;
    }

    private static LocalDate birth(String idNumber) {
        try {
            return idNumber.length() == 18 ? LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int age(Account a) {
        return Period.between(birth(a.idNumber), LocalDate.now()).getYears();
    }

    private static String sign(String userId, String timestamp) {
        return MD5Provider.md5string(userId + timestamp + SECRET);
    }

    /** The session payload of every login and registration (read by ApiClient.saveData). */
    private static JSONObject session(Account a) throws JSONException {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject d = new JSONObject().put("phone", a.phone).put("email", "").put("user_id", a.userId)
                .put("sign", sign(a.userId, timestamp)).put("timestamp", timestamp).put("old_id", a.userId)
                .put("name", a.name).put("password", a.password).put("charge_limit", 0)
                .put("real_name_status", a.realName.isEmpty() ? 0 : 1).put("login_real_name_cfg", 0)
                .put("risk_tips_cfg", new JSONObject().put("mode", 0).put("showtype", 0))
                .put("charge_limit_view_cfg", 0).put("gm_url", "");
        if (!a.realName.isEmpty()) {
            d.put("age", age(a));
        }
        return d.put("isauto", a.isauto);
    }

    // ---------------------------------------------------------------- envelope B: the fusion API

    private static JSONObject fusionApi(String route, JSONObject req) throws JSONException {
        switch (route) {
            case "rh:api_url/get_setting":
                return new JSONObject().put("zf", "https://account.sdk.example/v1/pay").put("user", "https://account.sdk.example/v2/personal")
                        .put("hb", "https://account.sdk.example/v2/hongbao").put("notice_x", "https://account.sdk.example/v1/notice")
                        .put("notice_y", "https://account.sdk.example/v1/notice").put("rha", RH).put("pfa", PF)
                        .put("pfp", "https://pf-pay.sdk.example/").put("pfl", "https://pf-log.sdk.example/")
                        .put("msg_list", "https://account.sdk.example/v2/message").put("vip_kefu", "https://account.sdk.example/v2/vip-concat")
                        .put("forget_password", "https://account.sdk.example/v2/forget-password").put("tfp", "https://tf-api.sdk.example/")
                        .put("rh_order", "https://order.sdk.example/");
            case "rh:api_url/get_before":
                return new JSONObject().put("be_protocol", RH + "agreement.html").put("be_privacy", RH + "privacy.html")
                        .put("title", "用户协议与隐私政策")
                        .put("desc", "请阅读并同意《用户协议》与《隐私政策》后进入游戏。").put("is_open", 1).put("is_login", 1);
            case "rh:init":
                return new JSONObject().put("isBan", false).put("is_debug", 0).put("pay_url", "https://account.sdk.example");
            case "rh:user/login": {
                JSONObject data = new JSONObject(req.optString("data", "{}"));
                Account a = accounts.get(data.optString("uid"));
                if (a == null || !sign(a.userId, data.optString("time")).equals(data.optString("sign"))) {
                    throw new Refusal(1, "验证失败");
                }
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                JSONObject d = new JSONObject().put("user_id", a.userId).put("guid", "g" + a.userId)
                        .put("ext", new JSONObject().put("type", a.verified ? "login" : "registerAndLogin"))
                        .put("cp_ext", "").put("timestamp", timestamp).put("new_sign", sign(a.userId, timestamp))
                        .put("age", String.valueOf(a.realName.isEmpty() ? 0 : age(a)))
                        .put("adultStatus", a.realName.isEmpty() ? "0" : "1").put("isVisitors", String.valueOf(a.isauto));
                a.verified = true;
                return d;
            }
            case "rh:user/forbids":
                return new JSONObject().put("code", forbidden.contains(req.optString("user_id")) ? 1001 : 0);
            case "rh:pay/make_order": {
                user(req.optString("user_id"));
                Order o = new Order();
                o.id = String.valueOf(nextOrder++);
                o.userId = req.optString("user_id");
                o.amount = Integer.parseInt(req.optString("amount", "0"));
                o.cpOrderId = req.optString("cp_order_id");
                o.productId = req.optString("cp_product_id");
                o.productName = req.optString("cp_product_name");
                o.productDesc = req.optString("cp_product_desc");
                orders.put(o.id, o);
                return new JSONObject().put("order_id", o.id).put("order_sign", MD5Provider.md5string(o.id + o.amount + SECRET))
                        .put("chmethod", false);
            }
            case "rh:order/check_h5": {
                Order o = orders.get(req.optString("order_id"));
                boolean paid = o != null && o.paid;
                return new JSONObject().put("cp_order_id", o == null ? req.optString("cp_order_id") : o.cpOrderId)
                        .put("stauts", paid).put("type", "0").put("amount", o == null ? 0 : o.amount)
                        .put("money", o == null ? 0 : o.amount).put("equal_date", paid ? "1" : "0");
            }
            case "rh:order/get_push_order":
                for (Order o : orders.values()) {
                    if (o.paid && !o.pushed && o.userId.equals(req.optString("user_id"))) {
                        o.pushed = true;
                        return new JSONObject().put("order_id", o.id).put("type", "0").put("amount", o.amount)
                                .put("currency_type", "CNY").put("product_desc", o.productDesc).put("product_name", o.productName)
                                .put("product_id", o.productId).put("product_count", 1);
                    }
                }
                return null;
            case "rh:tf_monitor/media_report":
                return new JSONObject().put("is_report", true);
            case "rh:spread/index":
            case "rh:user/after_login":
            case "rh:init/restrict_package":
            case "rh:role/add":
            case "rh:role/login":
            case "rh:role/level":
            case "rh:order/channel_order_query":
            case "rh:user/channel_loginParams":
            case "rh:tf_log/loading_tf_log":
            case "rh:tf_match/push_data":
            case "rh:log/buoy_log":
                return new JSONObject();
            default:
                throw new Refusal(404, "unknown api " + route);
        }
    }

    // ---------------------------------------------------------------- pages

    private static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String html;
        if (path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = path.hashCode() & 0xffffff;
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
            return;
        } else if (path.equals("/test_notify")) {
            Order o;
            synchronized (SdkServer.class) {
                o = orders.get(params(ex.getRequestURI().getRawQuery(), false).get("order_id"));
            }
            send(ex, 200, "text/plain", (o != null && o.paid ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.equals("/privacy.html")) {
            html = "<h1>隐私政策</h1><p>本游戏仅为提供账号、支付与客服服务收集必要的设备信息。</p>";
        } else if (path.equals("/agreement.html")) {
            html = "<h1>用户协议</h1><p>使用本游戏即表示同意本协议。</p>";
        } else {
            html = "<h1>" + path + "</h1><button onclick=\"window.webView.payClick()\">支付</button>"
                    + "<button onclick=\"window.webView.PayConfirm()\">关闭</button>";
        }
        send(ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** k=v pairs; a form body is URL-decoded, a query only percent-decoded ('+' stays, as ApiClient sends Base64 raw). */
    private static Map<String, String> params(String s, boolean form) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String v = pair.substring(eq + 1);
            v = form ? URLDecoder.decode(v, "UTF-8") : URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
            m.put(pair.substring(0, eq), v);
        }
        return m;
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
