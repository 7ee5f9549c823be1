// Stand-in for the game platform's HTTP server, which is not rebuilt here: it answers every address
// that UgameUtil builds with the JSON fields the SDK reads, from the request and from what it was told
// before, keeping its state in memory. As a stand-in for billing it takes no payment: every order stays
// unpaid. Run: java stubs/server/UgameServer.java PORT [LATEST_VERSION]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class UgameServer {
    static final int MINOR_MINUTES = 60, MINOR_MONTHLY = 400, MINOR_SINGLE = 100;
    /** account, device or role key -> user id */
    static final Map<String, String> users = new HashMap<>();
    static final Map<String, String> passwords = new HashMap<>();
    /** user id -> age, once verified */
    static final Map<String, Integer> ages = new HashMap<>();
    /** user id -> minutes played, five a report */
    static final Map<String, Integer> played = new HashMap<>();
    static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    static String base, latest;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        latest = args.length > 1 ? args[1] : null;
        base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", UgameServer::handle);
        server.start();
        System.out.println("UgameServer on " + base);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer = path.startsWith("/page/") ? page(path.substring(6)) : answer(path, form);
        System.out.println(path + " " + form + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/page/") ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String path, Map<String, String> form) {
        String uid = form.getOrDefault("userId", form.getOrDefault("Uid", ""));
        switch (path) {
            case "/sdk/login":
                String account = form.getOrDefault("account", ""), password = form.getOrDefault("password", "");
                if (account.isEmpty() || password.isEmpty()) return json("Status", "0", "Msg", "账号或密码为空");
                passwords.putIfAbsent(account, password);
                if (!passwords.get(account).equals(password)) return json("Status", "0", "Msg", "密码错误");
                return login("account:" + account);
            case "/sdk/oneclick":
                return login("device:" + form.getOrDefault("Uuid", ""));
            case "/sdk/rolelogin":
                String params = form.getOrDefault("loginParams", "");
                return params.isEmpty() ? json("Status", "0", "Msg", "角色参数为空") : login("role:" + params);
            case "/sdk/realname":
                try {
                    LocalDate birth = LocalDate.parse(form.get("idCard").substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                    if (form.get("idCard").length() != 18 || form.getOrDefault("name", "").isEmpty()) throw new IllegalArgumentException();
                    ages.put(uid, Period.between(birth, LocalDate.now()).getYears());
                    return json("Status", "1", "Age", String.valueOf(ages.get(uid)), "Msg", "认证成功");
                } catch (RuntimeException e) {
                    return json("Status", "0", "Msg", "身份证号错误");
                }
            case "/pay/wechat":
            case "/pay/alipay":
                String orderId = "o" + (orders.size() + 1);
                Map<String, String> order = new HashMap<>();
                order.put("userId", uid);
                order.put("channel", path.substring(5));
                order.put("amount", form.getOrDefault("Sku", "").replaceAll("\\D", "").isEmpty() ? "1" : form.get("Sku").replaceAll("\\D", ""));
                order.put("out_orderid", form.getOrDefault("cp_orderId", ""));
                orders.put(orderId, order);
                return json("Status", "1", "URL", base + "/page/" + orderId, "orderId", orderId);
            case "/pay/check":
                String status = orders.containsKey(form.getOrDefault("orderId", "")) ? "未支付" : "订单不存在";
                return json("Status", "0", "Code", "1", "Msg", status);
            case "/pay/user":
                return "{\"Status\":\"1\",\"Userid\":\"" + form.get("userid") + "\",\"Data\":[]}";
            case "/sdk/playtime":
                return playTime(uid, "0".equals(form.get("Check")));
            case "/sdk/upgrade":
                boolean newer = latest != null && !latest.equals(form.getOrDefault("version", ""));
                return newer ? json("Status", "1", "URL", base + "/download/" + latest) : json("Status", "0", "Msg", "已是最新版本");
            case "/sdk/check":
                if (!users.containsValue(uid)) return json("Status", "0", "Msg", "未登录", "Data", "", "floatStatus", "1");
                StringJoiner unpaid = new StringJoiner(",");
                orders.forEach((id, o) -> {
                    if (o.get("userId").equals(uid)) unpaid.add(id);
                });
                return json("Status", "1", "Msg", "角色" + form.get("roleId") + "@" + form.get("serverId"), "Data", unpaid.toString(), "floatStatus", "0");
            default:
                return json("Status", "0", "Msg", "unknown address " + path);
        }
    }

    static String login(String key) {
        users.putIfAbsent(key, String.valueOf(10000 + users.size() + 1));
        return json("Status", "1", "Userid", users.get(key), "Msg", "登录成功");
    }

    /** A report (Check "0") counts five minutes of play. */
    static String playTime(String uid, boolean report) {
        if (report) played.merge(uid, 5, Integer::sum);
        Integer age = ages.get(uid);
        if (age == null) return json("Status", "1", "IsRealName", "0", "Type", "1", "Minute", "0", "Amount", "0", "MaxAmount", "0", "Msg", "请先完成实名认证");
        if (age >= 18) return json("Status", "1", "IsRealName", "1", "Age", String.valueOf(age), "Type", "0", "Minute", "无限制", "Amount", "无限制", "MaxAmount", "无限制", "Msg", "健康游戏");
        int minutes = Math.max(0, MINOR_MINUTES - played.getOrDefault(uid, 0));
        return json("Status", "1", "IsRealName", "1", "Age", String.valueOf(age), "Type", minutes == 0 ? "1" : "0", "Minute", String.valueOf(minutes),
                "Amount", String.valueOf(MINOR_MONTHLY), "MaxAmount", String.valueOf(MINOR_SINGLE), "Msg", "未成年人每日游戏" + MINOR_MINUTES + "分钟");
    }

    /** The plain pay page of an order; it takes no payment. */
    static String page(String orderId) {
        Map<String, String> order = orders.get(orderId);
        if (order == null) return "<html><body>no order " + orderId + "</body></html>";
        return "<html><body><h1>" + order.get("channel") + "</h1><p>¥" + order.get("amount") + " " + order.get("out_orderid") + "</p><p>未支付</p></body></html>";
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String json(String... keysAndValues) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.add("\"" + keysAndValues[i] + "\":\"" + keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return json.toString();
    }
}
