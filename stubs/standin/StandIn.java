/*
 * STAND-IN for the app's own back end (app.example and notes.example), for tests and local runs
 * only; not the real service. One JDK HttpsServer on 127.0.0.1:443 keeps users, tokens, pages and
 * orders in memory and computes each answer from the request. /v2/order/create is a billing
 * stand-in: it answers a pay page and leaves the level unpaid; only a test's own setLevel call
 * raises it. The names reach it through stubs/hosts, its certificate (stubs/standin-keys.p12) is
 * trusted through stubs/standin-trust.p12.
 *
 * By hand, from the project's root, as root (port 443):  java stubs/standin/StandIn.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    private static final String HOST = "https://app.example";
    private static final char[] PASSWORD = "standin".toCharArray();

    /** One account; the fields are those /v2/user/userinfo answers. */
    public static class User {
        public String id, username, nick, invite, token, apiToken, createdAt, expiredAt = "";
        public int inviteCount, level;
        final List<String> pages = new ArrayList<>();
    }

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Integer> orders = new HashMap<>();
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in back end on https://127.0.0.1:443 (app.example, notes.example)");
    }

    /**
     * Starts the server unless it runs already in this JVM. Under Robolectric the JDK
     * side of TLS must finish one handshake before the Conscrypt provider is back in first place.
     */
    public static void start() throws Exception {
        if (server != null) {
            return;
        }
        Provider first = Security.getProviders()[0];
        boolean conscrypt = first.getName().equals("Conscrypt");
        if (conscrypt) {
            Security.removeProvider(first.getName());
        }
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/standin-keys.p12")) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StandIn::handle);
            server.start();
            if (conscrypt) {
                ((HttpsURLConnection) new URL(HOST + "/help/").openConnection()).getResponseCode();
            }
        } finally {
            if (conscrypt) {
                Security.insertProviderAt(first, 1);
            }
        }
    }

    /** Stops the server, as when the back end is down; the stored state stays. */
    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The user with this token, or null. */
    public static synchronized User user(String token) {
        return users.get(token);
    }

    /** Sets a user's paid level, as a completed payment would. Only tests call it. */
    public static synchronized void setLevel(String token, int level) {
        User user = users.get(token);
        user.level = level;
        user.expiredAt = level == 0 ? "" : stamp(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
    }

    /**
     * Creates a user as /v2/user/register does, with a first page of its own, and answers its
     * token; null when a field is empty, the username is taken or the invite is unknown.
     */
    public static synchronized String register(String username, String invite, String nick, String password, String code) {
        User inviter = null;
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return null;
            }
            if (user.invite.equals(invite)) {
                inviter = user;
            }
        }
        if (username.isEmpty() || nick.isEmpty() || password.isEmpty() || code.isEmpty()
                || (!invite.isEmpty() && inviter == null)) {
            return null;
        }
        if (inviter != null) {
            inviter.inviteCount++;
        }
        User user = new User();
        user.id = random().substring(0, 24);
        user.username = username;
        user.nick = nick;
        user.invite = random().substring(0, 6).toUpperCase();
        user.token = random();
        user.apiToken = random();
        user.createdAt = stamp(System.currentTimeMillis());
        user.pages.add("{\"type\":\"page\",\"pageId\":" + q(random()) + ",\"content\":[[" + q(nick + "的第一页")
                + "]],\"blocks\":[{\"createdAt\":" + q(user.createdAt) + ",\"content\":[[" + q("你好，" + nick)
                + "],[" + q("注册于 " + user.createdAt.substring(0, 10)) + "]]}]}");
        users.put(user.token, user);
        return user.token;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        User user = auth == null ? null : users.get(auth.replaceFirst("^Bearer ", ""));
        String type = "application/json; charset=utf-8";
        byte[] answer;
        if (path.equals("/v2/user/register")) {
            String token = register(form.getOrDefault("username", ""), form.getOrDefault("invite", ""),
                    form.getOrDefault("nick", ""), form.getOrDefault("password", ""), form.getOrDefault("code", ""));
            answer = token == null ? fail(1, "用户名已存在或邀请码无效") : ok("{\"token\":" + q(token) + "}");
        } else if (path.startsWith("/v2/") && user == null) {
            answer = fail(401, "请先登录");
        } else if (path.equals("/v2/user/userinfo")) {
            answer = ok("{\"_id\":" + q(user.id) + ",\"nick\":" + q(user.nick) + ",\"invite\":" + q(user.invite)
                    + ",\"inviteUrl\":" + q(HOST + "/invite/" + user.invite) + ",\"apiToken\":" + q(user.apiToken)
                    + ",\"createdAt\":" + q(user.createdAt) + ",\"expiredAt\":" + q(user.expiredAt)
                    + ",\"inviteCount\":" + user.inviteCount + ",\"level\":" + user.level + "}");
        } else if (path.equals("/v2/user/update-api-token")) {
            user.apiToken = random();
            answer = ok("{\"apiToken\":" + q(user.apiToken) + "}");
        } else if (path.equals("/v2/config/get-invite")) {
            answer = ok("{\"invite\":" + q(user.invite) + ",\"invite_url\":" + q(HOST + "/invite/" + user.invite)
                    + ",\"invite_description\":" + q("已邀请 " + user.inviteCount + " 位好友")
                    + ",\"right_placeholder\":" + q("好友用邀请码 " + user.invite + " 注册，你的邀请数加一")
                    + ",\"copied_text\":" + q(user.nick + " 邀请你一起用 Seeds Note 思记，邀请码 " + user.invite) + "}");
        } else if (path.equals("/v2/config/right-list")) {
            answer = ok("{\"header\":" + q(user.level == 0 ? "升级 Pro 或 Pilot，获得更多权益" : "感谢你成为 Seeds 会员")
                    + ",\"footer\":" + q("权益以购买页说明为准") + ",\"content\":[{\"level\":1,\"picture\":" + pictures("pro")
                    + "},{\"level\":3,\"picture\":" + pictures("pilot") + "}],\"all_rights\":{\"mobile\":" + pictures("funList") + "}}");
        } else if (path.equals("/v2/order/create")) {
            Matcher level = Pattern.compile("\"level\"\\s*:\\s*(\\d+)").matcher(body);
            if (level.find() && (level.group(1).equals("1") || level.group(1).equals("3"))) {
                String order = random();
                orders.put(order, Integer.parseInt(level.group(1)));
                answer = ok("{\"url\":" + q(HOST + "/pay/" + order) + "}");
            } else {
                answer = fail(2, "无效的会员等级");
            }
        } else if (path.equals("/v2/widget/ai-review")) {
            answer = ok("[" + String.join(",", user.pages) + "]");
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB);
            for (int pixel = 0; pixel < 400; pixel++) {
                image.setRGB(pixel % 40, pixel / 40, path.hashCode());
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            answer = png.toByteArray();
            type = "image/png";
        } else if (path.startsWith("/pay/") && orders.containsKey(path.substring(5))) {
            answer = html("支付订单 " + path.substring(5), "<a href=\"weixin://wap/pay?order=" + path.substring(5)
                    + "\">用微信支付 " + (orders.get(path.substring(5)) == 1 ? "Pro" : "Pilot") + "</a>");
        } else if (path.startsWith("/help/")) {
            answer = html("帮助 " + path.substring(6), "");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private static String pictures(String name) {
        return "{\"url\":" + q(HOST + "/images/" + name + ".png") + ",\"dark-url\":" + q(HOST + "/images/" + name + "-dark.png") + "}";
    }

    private static byte[] ok(String data) {
        return ("{\"code\":0,\"message\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] fail(int code, String message) {
        return ("{\"code\":" + code + ",\"message\":" + q(message) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A JSON string literal. */
    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String stamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
