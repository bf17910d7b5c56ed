/*
 * Stand-in for the game's account server (not part of this project): a small HTTP
 * server on 127.0.0.1 that speaks the SDK's protocol, GET /SDK/<name>.do, with the
 * accounts, identities and tickets held in memory. Start it with start(), which
 * answers the base URL to put in com.lansavel.gamesdk.Utils.baseURL.
 */
package standin;

import com.lansavel.gamesdk.utils.DateTime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer implements HttpHandler {
    /** The Facebook app id that init.do hands out. */
    public static final String FACEBOOK_APP_ID = "standin-facebook-app";

    private final Map<String, String> passwords = new HashMap<String, String>();
    /** oauthSource:oauthId to user id, creation time, and the account it is bound to. */
    private final Map<String, Integer> userIds = new HashMap<String, Integer>();
    private final Map<String, String> created = new HashMap<String, String>();
    private final Map<String, String> boundAccounts = new HashMap<String, String>();
    /** ticket to the account or identity that holds it */
    private final Map<String, String> tickets = new HashMap<String, String>();

    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new AccountServer());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body;
        int status = 200;
        try {
            synchronized (this) {
                body = answer(path.substring(path.lastIndexOf('/') + 1), q);
            }
        } catch (JSONException e) {
            body = e.toString();
            status = 500;
        }
        if (body == null) {
            body = "no such call: " + path;
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String call, Map<String, String> q) throws JSONException, IOException {
        String identity = q.get("oauthSource") + ":" + q.get("oauthId");
        String account = q.get("account");
        switch (call) {
            case "init.do":
                return b64j(new JSONObject().put("accessToken", newTicket(null)).put("facebookAppId", FACEBOOK_APP_ID));
            case "oauth.do":
                if (!userIds.containsKey(identity)) {
                    userIds.put(identity, userIds.size() + 1);
                    created.put(identity, new SimpleDateFormat(DateTime.FORMAT, Locale.US).format(new Date()));
                }
                return b64j(new JSONObject().put("userid", userIds.get(identity)).put("ticket", newTicket(identity))
                        .put("ptimeString", created.get(identity)));
            case "oauthAccount.do":
                String bound = boundAccounts.get(identity);
                return b64j(new JSONObject().put("account", bound != null ? bound : q.get("oauthId") + "@" + q.get("oauthSource")));
            case "backendSignup.do":
                if (account == null || !account.matches("\\w{6,14}"))
                    return "-14:bad account";
                if (!isSha1(q.get("second")))
                    return "-16:bad password";
                if (passwords.containsKey(account))
                    return "-1:account exists";
                passwords.put(account, q.get("second"));
                return "1:" + b64j(new JSONObject().put("ticket", newTicket(account)));
            case "backendSignin.do":
                if (!isSha1(q.get("second")) || !q.get("second").equalsIgnoreCase(passwords.get(account)))
                    return "-2:wrong account or password";
                return "1:" + b64j(new JSONObject().put("ticket", newTicket(account)));
            case "bind.do":
                if (boundAccounts.containsKey(identity))
                    return "-8";
                if (account == null || passwords.containsKey(account))
                    return "-1";
                if (!account.matches("\\w{6,14}") || !isSha1(q.get("passwd")))
                    return "-14";
                passwords.put(account, q.get("passwd"));
                boundAccounts.put(identity, account);
                return "1";
            case "modifypassword.do":
                String owner = tickets.get(q.get("ticket"));
                if (owner == null || !passwords.containsKey(owner))
                    return "-7:log in with an account first";
                if (!passwords.get(owner).equalsIgnoreCase(q.get("origin")))
                    return "-3:wrong original password";
                if (!isSha1(q.get("secound")))
                    return "-16:bad password";
                passwords.put(owner, q.get("secound"));
                return "1:" + b64j(new JSONObject().put("ticket", newTicket(owner)));
            case "csPage.do":
                return page("Customer service", q);
            case "pay.do":
                return page("Recharge", q);
            default:
                return null;
        }
    }

    private String page(String title, Map<String, String> q) {
        String owner = tickets.get(q.get("ticket"));
        return "<html><body><h1>" + title + "</h1><p>" + (owner == null ? "Please log in first." : "Server " + q.get("servercode"))
                + "</p></body></html>";
    }

    private String newTicket(String owner) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        if (owner != null)
            tickets.put(ticket, owner);
        return ticket;
    }

    private static boolean isSha1(String s) {
        return s != null && s.matches("[0-9A-Fa-f]{40}");
    }

    /** JSON, then URL-encoded (UTF-8), then Base64: what the client undoes. */
    private static String b64j(JSONObject json) throws IOException {
        return Base64.getEncoder().encodeToString(URLEncoder.encode(json.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8));
    }
}
