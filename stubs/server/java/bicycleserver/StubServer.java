/*
 * Stand-in of the app's server (stubs/server): replaces the bicycle rental server that the app
 * reaches through Constants.SERVER_URL, plus the IP look-up service of NetworkControl.getHostIp.
 * The JDK's HttpServer on a loopback port; state in memory, seeded from seed.json and latest.apk
 * next to this class. Replies are {"err_code", "err_msg", "data"} as NetworkControl parses them:
 * 200 ok, 300 refused, 301 unknown or logged-out token on /app/do/* and /file/icon. Every form's
 * sign is checked with the app's own SignUtils rule. SMS codes go to the console (the SMS
 * gateway's stand-in); Alipay's payment notice is notifyPaid, which no route exposes.
 */
package bicycleserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evnono.bicycle.util.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {

    private static final long HOUR = 60 * 60 * 1000L;

    private HttpServer http;
    private final Random random = new Random();
    private long nextId = 1;

    // 种子数据
    private JSONObject config;
    private JSONObject version;
    private byte[] apk;
    private final Map<Long, JSONObject> bicycles = new LinkedHashMap<>();

    // 账户: users by username (the phone number), their passwords, SMS codes by phone, tokens
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();

    // 记录, oldest first
    private final List<JSONObject> rentals = new ArrayList<>();
    private final List<JSONObject> traces = new ArrayList<>();
    private final List<JSONObject> accountLogs = new ArrayList<>(); // balance records (T_AccountLog)
    private final List<JSONObject> amountLogs = new ArrayList<>();  // credit records (T_AmountLog)
    private final List<JSONObject> faults = new ArrayList<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>(); // unpaid Alipay orders
    private final Map<String, byte[]> files = new HashMap<>();            // uploaded head pictures

    /**
     * Starts a server on 127.0.0.1; port 0 takes any free port.
     */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.load();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server);
        server.http.start();
        return server;
    }

    /**
     * Base URL to set as bicycle.server (and bicycle.ipLookup), e.g. "http://127.0.0.1:8080".
     */
    public String url() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Runs until killed; the port is args[0] (any free port when none is given).
     */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Bicycle server stand-in at " + server.url());
    }

    /**
     * Alipay's payment notice: credits the order's amount to its user's balance and writes the
     * income record. False when no unpaid order has this number.
     */
    public synchronized boolean notifyPaid(String orderNo) {
        JSONObject order = orders.remove(orderNo);
        if (order == null) {
            return false;
        }
        JSONObject user = users.get(order.getString("username"));
        long amount = order.getLongValue("amount");
        user.put("balance", user.getLongValue("balance") + amount);
        record(accountLogs, user, "status", 0, amount, "details", "支付宝充值");
        return true;
    }

    /**
     * Numbers of the unpaid orders, oldest first (what Alipay would know of them).
     */
    public synchronized List<String> pendingOrders() {
        return new ArrayList<>(orders.keySet());
    }

    /**
     * The last SMS code sent to this phone and not used yet (what the phone would show).
     */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void load() throws IOException {
        JSONObject seed = JSON.parseObject(new String(StubServer.class.getResourceAsStream("seed.json").readAllBytes(), UTF_8));
        for (Object bicycle : seed.getJSONArray("bicycles")) {
            bicycles.put(((JSONObject) bicycle).getLong("id"), (JSONObject) bicycle);
        }
        config = seed.getJSONObject("config");
        version = seed.getJSONObject("version");
        apk = StubServer.class.getResourceAsStream((String) version.remove("apk")).readAllBytes();
        try {
            version.put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, form, parts);
            } else {
                parseForm(new String(body, UTF_8), form);
            }

            if (path.equals("/version/latest") && exchange.getRequestMethod().equals("GET")) {
                // 下载最新版本的安装包
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else if (files.containsKey(path)) {
                String fileType = URLConnection.guessContentTypeFromName(path);
                send(exchange, 200, fileType != null ? fileType : "application/octet-stream", files.get(path));
            } else if (path.equals("/service/getIpInfo.php")) {
                // IP look-up: the caller's own address
                JSONObject data = new JSONObject();
                // The server listens only on the loopback address, so this is always a loopback
                // address, never the public one a real IP look-up service reports.
                data.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                JSONObject reply = new JSONObject();
                reply.put("code", 0);
                reply.put("data", data);
                send(exchange, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(UTF_8));
            } else {
                JSONObject reply = route(path, form, parts);
                if (reply == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private JSONObject route(String path, Map<String, String> f, Map<String, byte[]> parts) throws Exception {
        if (path.equals("/version/latest")) {
            // 版本检查: the form holds only type=0, unsigned
            return ok(version);
        }
        if (!path.startsWith("/app/") && !path.equals("/file/icon")) {
            return null;
        }
        // The app signs a map of the same names as the form, "sign" left out. A value sent as
        // "null" was a null in that map, which the signature skips.
        Map<String, Object> signed = new HashMap<String, Object>(f);
        signed.remove("sign");
        signed.values().removeIf("null"::equals);
        if (!SignUtils.getSign(signed).equalsIgnoreCase(f.get("sign"))) {
            return fail("签名错误!");
        }
        JSONObject user = tokens.get(f.get("token"));
        if ((path.startsWith("/app/do/") || path.equals("/file/icon")) && user == null) {
            return reply(301, "请重新登录!", null);
        }
        switch (path) {
            case "/app/code":
                return sendCode(f.get("cellphone"), true);
            case "/app/repassCode":
                return sendCode(f.get("cellphone"), false);
            case "/app/register":
                return register(f);
            case "/app/login": {
                String password = passwords.get(f.get("username"));
                if (password == null || !password.equals(f.get("password"))) {
                    return fail("用户名或密码错误!");
                }
                return ok(newToken(users.get(f.get("username"))));
            }
            case "/app/logout":
                tokens.remove(f.get("token"));
                return ok(null);
            case "/app/rewrite":
                if (!users.containsKey(f.get("username"))) {
                    return fail("用户不存在!");
                }
                if (!useCode(f.get("username"), f.get("code"))) {
                    return fail("验证码错误!");
                }
                passwords.put(f.get("username"), f.get("newpass"));
                return ok(null);
            case "/app/do/user/info":
                return ok(user);
            case "/app/do/user/save":
                return saveUser(user, f);
            case "/file/icon": {
                byte[] picture = parts.get("files");
                if (picture == null) {
                    return fail("请选择图片!");
                }
                String picturePath = "/upload/icon/" + user.getLong("id") + "-" + nextId++ + ".jpg";
                files.put(picturePath, picture);
                return ok(picturePath);
            }
            case "/app/bicycle/list":
                return nearby(Double.parseDouble(f.get("latitude")), Double.parseDouble(f.get("longitude")));
            case "/app/bicycle/info":
                for (JSONObject bicycle : bicycles.values()) {
                    if (bicycle.getString("imei").equals(f.get("code"))) {
                        return ok(bicycle);
                    }
                }
                return fail("自行车不错存在!");
            case "/app/config/info":
                return ok(config);
            case "/app/repaire/save": {
                JSONObject fault = newEntity();
                fault.put("imei", f.get("imei"));
                fault.put("details", f.get("details"));
                if (user != null) {
                    fault.put("userId", user.getLong("id"));
                }
                faults.add(fault);
                return ok(null);
            }
            case "/app/do/bicycle/status": {
                JSONObject rental = openRental("userId", user.getLong("id"));
                if (rental == null) {
                    return fail("没有租借中的自行车!");
                }
                return ok(bicycles.get(rental.getLong("bicycleId")));
            }
            case "/app/do/pay/info":
                return ok(depositOwed(user));
            case "/app/do/pay/alipay":
                return alipayOrder(user, f.containsKey("price") ? Long.parseLong(f.get("price")) : depositOwed(user));
            case "/app/do/bicycle/unlock":
                return unlock(user, bicycles.get(Long.valueOf(f.get("bicycleId"))));
            case "/app/do/bicycle/pause":
            case "/app/do/bicycle/go":
            case "/app/do/bicycle/lock":
                return changeLock(path, user, bicycles.get(Long.valueOf(f.get("bicycleId"))), f);
            case "/app/do/rental/info": {
                JSONObject rental = openRental("userId", user.getLong("id"));
                return ok(rental != null ? rental : new JSONObject());
            }
            case "/app/do/rental/list": {
                List<JSONObject> list = mine(rentals, user, null, null);
                list.removeIf(rental -> !rental.containsKey("returntime"));
                return ok(page(list, f));
            }
            case "/app/do/trace/add": {
                JSONObject rental = openRental("userId", user.getLong("id"));
                if (rental == null || !rental.getLong("bicycleId").equals(Long.valueOf(f.get("bicycleId")))) {
                    return fail("租车记录不存在!");
                }
                JSONObject trace = newEntity();
                trace.put("rentalId", rental.getLong("id"));
                trace.put("bicycleId", rental.getLong("bicycleId"));
                trace.put("latitude", Double.valueOf(f.get("latitude")));
                trace.put("longitude", Double.valueOf(f.get("longitude")));
                traces.add(trace);
                return ok(trace);
            }
            case "/app/do/trace/list":
                return traceList(user, Long.valueOf(f.get("rentalId")));
            case "/app/do/log/list":
                // 积分记录 when asked by type, 余额记录 when asked by status
                if (f.containsKey("type")) {
                    return ok(page(mine(amountLogs, user, "type", f.get("type")), f));
                }
                return ok(page(mine(accountLogs, user, "status", f.get("status")), f));
            default:
                return null;
        }
    }

    private JSONObject sendCode(String phone, boolean forRegister) {
        if (forRegister == users.containsKey(phone)) {
            return fail(forRegister ? "该手机号已注册!" : "用户不存在!");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
        return reply(200, "验证码已发送!", null);
    }

    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private JSONObject register(Map<String, String> f) {
        String username = f.get("username");
        if (users.containsKey(username)) {
            return fail("该手机号已注册!");
        }
        if (!useCode(f.get("cellphone"), f.get("code"))) {
            return fail("验证码错误!");
        }
        JSONObject user = newEntity();
        user.put("username", username);
        user.put("phone", f.get("cellphone"));
        user.put("grade", 0L);
        user.put("balance", 0L);
        users.put(username, user);
        passwords.put(username, f.get("password"));
        return ok(newToken(user));
    }

    private String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    private JSONObject saveUser(JSONObject user, Map<String, String> f) throws Exception {
        for (String key : new String[]{"icon", "nickname", "province", "city", "area"}) {
            if (f.containsKey(key)) {
                user.put(key, f.get(key));
            }
        }
        if (f.containsKey("sex")) {
            user.put("sex", Integer.valueOf(f.get("sex")));
        }
        if (f.containsKey("birthdayStr")) {
            user.put("birthday", new SimpleDateFormat("yyyy-MM-dd").parse(f.get("birthdayStr")).getTime());
        }
        return ok(user);
    }

    private JSONObject nearby(double latitude, double longitude) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject bicycle : bicycles.values()) {
            if (bicycle.getIntValue("status") == 0 && meters(latitude, longitude,
                    bicycle.getDoubleValue("latitude"), bicycle.getDoubleValue("longitude")) <= config.getDoubleValue("nearbyMeters")) {
                list.add(bicycle);
            }
        }
        JSONObject data = new JSONObject();
        data.put("data", list);
        return ok(data);
    }

    // 押金: the required deposit less the balance, never below 0
    private long depositOwed(JSONObject user) {
        return Math.max(0, config.getLongValue("deposit") - user.getLongValue("balance"));
    }

    private JSONObject alipayOrder(JSONObject user, long amount) {
        String orderNo = System.currentTimeMillis() + "" + nextId++;
        JSONObject order = new JSONObject();
        order.put("username", user.getString("username"));
        order.put("amount", amount);
        orders.put(orderNo, order);
        // The reply is a bare query of number, amount and subject, without the app id and
        // signature an Alipay order string carries; notifyPaid stands in for the payment.
        return ok("out_trade_no=" + orderNo + "&total_amount=" + String.format("%.2f", amount / 100.0) + "&subject=余额充值");
    }

    private JSONObject unlock(JSONObject user, JSONObject bicycle) {
        if (bicycle == null) {
            return fail("自行车不错存在!");
        }
        if (openRental("userId", user.getLong("id")) != null) {
            return fail("请先还已租借的自行车 !");
        }
        if (bicycle.getIntValue("status") != 0) {
            return fail("自行车使用中!");
        }
        if (depositOwed(user) > 0) {
            return fail("请先缴纳押金!");
        }
        JSONObject rental = newEntity();
        rental.put("userId", user.getLong("id"));
        rental.put("bicycleId", bicycle.getLong("id"));
        rental.put("rentaltime", rental.getLong("createtime"));
        rentals.add(rental);
        bicycle.put("lock", 1);
        bicycle.put("status", 1);
        return ok(bicycle);
    }

    // 暂停 (lock 0, status 2), 继续 (lock 1, status 1), 还车 (lock 0, status 0)
    private JSONObject changeLock(String path, JSONObject user, JSONObject bicycle, Map<String, String> f) {
        JSONObject rental = bicycle == null ? null : openRental("bicycleId", bicycle.getLong("id"));
        if (rental == null) {
            return fail("租车记录不存在!");
        }
        if (!rental.getLong("userId").equals(user.getLong("id"))) {
            return fail("这不是你的车!");
        }
        if (path.endsWith("/pause")) {
            bicycle.put("lock", 0);
            bicycle.put("status", 2);
        } else if (path.endsWith("/go")) {
            bicycle.put("lock", 1);
            bicycle.put("status", 1);
        } else {
            long now = System.currentTimeMillis();
            // every started hour is billed in full
            long total = ((now - rental.getLongValue("rentaltime")) / HOUR + 1) * bicycle.getLongValue("perHour");
            rental.put("returntime", now);
            rental.put("total", total);
            bicycle.put("lock", 0);
            bicycle.put("status", 0);
            bicycle.put("latitude", Double.valueOf(f.get("latitude")));
            bicycle.put("longitude", Double.valueOf(f.get("longitude")));
            user.put("balance", user.getLongValue("balance") - total);
            record(accountLogs, user, "status", 1, total, "details", "租车费用");
            long credit = config.getLongValue("rideCredit");
            user.put("grade", user.getLongValue("grade") + credit);
            record(amountLogs, user, "type", 0, credit, "remark", "完成骑行");
        }
        return ok(bicycle);
    }

    private JSONObject traceList(JSONObject user, Long rentalId) {
        for (JSONObject rental : rentals) {
            if (rental.getLong("id").equals(rentalId) && rental.getLong("userId").equals(user.getLong("id"))) {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject trace : traces) {
                    if (trace.getLong("rentalId").equals(rentalId)) {
                        list.add(trace);
                    }
                }
                return ok(list);
            }
        }
        return fail("租车记录不存在!");
    }

    private JSONObject openRental(String key, Long id) {
        for (JSONObject rental : rentals) {
            if (rental.getLong(key).equals(id) && !rental.containsKey("returntime")) {
                return rental;
            }
        }
        return null;
    }

    // the user's records, newest first; only those whose key has this value when a key is given
    private List<JSONObject> mine(List<JSONObject> all, JSONObject user, String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject entity = all.get(i);
            if (entity.getLong("userId").equals(user.getLong("id"))
                    && (key == null || String.valueOf(entity.get(key)).equals(value))) {
                list.add(entity);
            }
        }
        return list;
    }

    private JSONObject page(List<JSONObject> all, Map<String, String> f) {
        int numPerPage = positive(f.get("numPerPage"), 10);
        int pageNum = positive(f.get("pageNum"), 1);
        int from = Math.min(all.size(), (pageNum - 1) * numPerPage);
        JSONObject page = new JSONObject();
        page.put("data", all.subList(from, Math.min(all.size(), from + numPerPage)));
        page.put("pageNum", pageNum);
        page.put("numPerPage", numPerPage);
        page.put("totalCount", all.size());
        page.put("totalPage", (all.size() + numPerPage - 1) / numPerPage);
        return page;
    }

    private static int positive(String value, int otherwise) {
        return value != null && value.matches("[0-9]+") && Integer.parseInt(value) > 0 ? Integer.parseInt(value) : otherwise;
    }

    private void record(List<JSONObject> list, JSONObject user, String kindKey, int kind, long count, String textKey, String text) {
        JSONObject entity = newEntity();
        entity.put("userId", user.getLong("id"));
        entity.put(kindKey, kind);
        entity.put("count", count);
        entity.put(textKey, text);
        list.add(entity);
    }

    private JSONObject newEntity() {
        JSONObject entity = new JSONObject();
        entity.put("id", nextId++);
        entity.put("createtime", System.currentTimeMillis());
        return entity;
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("err_code", code);
        reply.put("err_msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject ok(Object data) {
        return reply(200, "成功", data);
    }

    private static JSONObject fail(String msg) {
        return reply(300, msg, null);
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    // multipart/form-data: fields go to form, file parts to parts (by field name)
    private static void parseMultipart(byte[] body, String type, Map<String, String> form, Map<String, byte[]> parts) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (attribute(headers, "filename") != null) {
                parts.put(attribute(headers, "name"), value);
            } else {
                form.put(attribute(headers, "name"), new String(value, UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
