// Stand-in for the game's token server (the game's own backend, which cannot be had here): a plain
// HTTP server in this process, started with the matchmaking server stand-in, listening at the address
// that the app's setting token_server_url names (this machine). A POST of version, uid and server
// (form fields) gets the login on that server: {status: true, custom_tkn: a custom token that names
// the user (header.payload.signature, the payload's "uid" claim, signed with this server's key), and
// the settings of that server's Firebase app: appId, apiKey, projectId, dbUrl}. Each of the game's
// other servers is a second database of the database stand-in, under its dbUrl (databaseUrl).
package gameserver;

import android.content.Context;
import android.util.Log;

import com.badlogic.gdx.utils.StreamUtils;
import com.cat.mycards.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenServer {
    private static final byte[] KEY = new byte[32];
    private static HttpServer server;

    static {
        new SecureRandom().nextBytes(KEY);
    }

    public static synchronized void start(Context context) {
        if (server != null) {
            return;
        }
        try {
            URL address = new URL(context.getString(R.string.token_server_url));
            server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
            server.createContext(address.getPath(), TokenServer::answer);
            server.start();
        } catch (IOException e) {
            // Another run on this machine serves the address already; it gives the same logins.
            Log.w("TokenServer", "not started: " + e);
        }
    }

    /** The database of the game's server serverId, a second database of the database stand-in. */
    public static String databaseUrl(String serverId) {
        return "https://server-" + serverId + ".hurray.invalid";
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : StreamUtils.copyStreamToString(exchange.getRequestBody(), 4096, "UTF-8").split("&")) {
            String[] pair = field.split("=", 2);
            form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        String uid = form.getOrDefault("uid", ""), serverId = form.getOrDefault("server", "");
        JSONObject login = new JSONObject();
        try {
            login.put("status", !uid.isEmpty() && !serverId.isEmpty());
            if (login.getBoolean("status")) {
                login.put("custom_tkn", customToken(uid));
                login.put("appId", "hurray-" + serverId);
                login.put("apiKey", "stand-in");
                login.put("projectId", "hurray-" + serverId);
                login.put("dbUrl", databaseUrl(serverId));
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
        byte[] body = login.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String customToken(String uid) throws JSONException, GeneralSecurityException {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String header = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = base64.encodeToString(new JSONObject().put("uid", uid)
                .put("iat", System.currentTimeMillis() / 1000).toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
        String signed = header + "." + payload;
        return signed + "." + base64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
    }
}
