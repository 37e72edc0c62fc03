// Stand-in for the Elmetia social server (login, bind, user info, replies), as com.elmetia.api.ApiClient calls it.
// Users and replies start from social/users.json and social/replies.json and then change in memory;
// answers to calls that name an app (appId) carry its config from social/apps.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

class SocialRoutes {
    /** Users by id; each holds its stored fields plus "sns" (type -> id). */
    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<Integer, JSONObject> replies = new HashMap<>();
    private static final Map<String, JSONObject> apps = new HashMap<>();
    /** "http://host:port/" of the request being answered; avatars are served by OpsRoutes' /img/ (uploaded ones by avatar()). */
    private static String base;

    static void register(HttpServer server) {
        try {
            JSONArray u = new JSONObject(StubServer.text("social/users.json")).getJSONArray("users");
            for (int i = 0; i < u.length(); i++) {
                JSONObject user = u.getJSONObject(i);
                user.put("sns", new JSONObject());
                users.put(user.getString("id"), user);
            }
            JSONArray r = new JSONObject(StubServer.text("social/replies.json")).getJSONArray("replies");
            for (int i = 0; i < r.length(); i++) {
                replies.put(r.getJSONObject(i).getInt("id"), r.getJSONObject(i));
            }
            JSONArray a = new JSONObject(StubServer.text("social/apps.json")).getJSONArray("apps");
            for (int i = 0; i < a.length(); i++) {
                apps.put(a.getJSONObject(i).getString("appId"), a.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("social data", e);
        }
        server.createContext("/social/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath().substring("/social/".length());
                    byte[] avatar = avatar(path);
                    if (avatar != null) {
                        StubServer.send(exchange, 200, "image/jpeg", avatar);
                        return;
                    }
                    Map<String, String> p = form(exchange.getRequestBody());
                    StubServer.sendJson(exchange, 200, forApp(answer(path, p, StubServer.base(exchange)), p.get("appId")).toString());
                } catch (JSONException e) {
                    StubServer.sendJson(exchange, 500, "{\"code\":-1}");
                }
            }
        });
    }

    private static synchronized JSONObject answer(String path, Map<String, String> p, String base) throws JSONException {
        SocialRoutes.base = base;
        JSONObject me = p.get("token") == null ? null : users.get(p.get("token").replaceFirst("^token-", ""));
        switch (path) {
            case "login/email": {
                if (p.getOrDefault("email", "").isEmpty()) {
                    return error(150204, "an e-mail address is required");
                }
                JSONObject user = byEmail(p.get("email"));
                if (user != null) {
                    return user.optString("password").equals(p.getOrDefault("password", "")) ? userAnswer(user) : error(150202, "wrong password");
                }
                if (me != null && !me.has("email")) {
                    // a new e-mail account is bound to the signed-in user
                    me.put("email", p.get("email")).put("password", p.get("password"));
                    return userAnswer(me);
                }
                return userAnswer(newUser().put("email", p.get("email")).put("password", p.get("password"))
                        .put("nickname", p.get("email").replaceFirst("@.*", "")));
            }
            case "login/sns": {
                JSONObject user = bySns(p.get("snsType"), p.get("snsId"));
                if (user == null) {
                    // a new SNS user has no nickname until the app sends the SNS profile
                    user = newUser();
                    user.getJSONObject("sns").put(p.get("snsType"), p.get("snsId"));
                }
                return userAnswer(user.put("snsType", p.get("snsType")));
            }
            case "account/changeEmail": {
                JSONObject user = byEmail(p.get("email"));
                if (user == null) {
                    return error(150201, "no such account");
                }
                return user.optString("password").equals(p.get("password")) ? userAnswer(user) : error(150202, "wrong password");
            }
        }
        if (me == null) {
            return error(150101, "please log in");
        }
        switch (path) {
            case "account/bindSns": {
                JSONObject other = bySns(p.get("snsType"), p.get("snsId"));
                if (other != null && other != me) {
                    return error(150203, "this account is bound to another user");
                }
                me.getJSONObject("sns").put(p.get("snsType"), p.get("snsId"));
                return userAnswer(me.put("snsType", p.get("snsType")));
            }
            case "account/unbindEmail":
                if (!me.optString("password").equals(p.get("password"))) {
                    return error(150202, "wrong password");
                }
                me.remove("email");
                me.remove("password");
                return userAnswer(me);
            case "user/update":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (e.getKey().equals("nickname") || e.getKey().equals("gender")) {
                        me.put(e.getKey(), e.getValue());
                    } else if (e.getKey().equals("head_url")) {
                        // the uploaded image (Base64) is served back under social/avatar/<user id>
                        me.put("head", e.getValue()).put("avatar", "social/avatar/" + me.getString("id"));
                    } else if (!e.getKey().equals("token")) {
                        // the SNS type is the key of the SNS id
                        me.getJSONObject("sns").put(e.getKey(), e.getValue());
                    }
                }
                return userAnswer(me);
        }
        if (me.has("blockedUntil")) {
            return error(150105, "you are blocked").put("timestamp", me.getString("blockedUntil"));
        }
        JSONObject reply = replies.get(Integer.valueOf(p.getOrDefault("replyId", "0")));
        switch (path) {
            case "reply/event": {
                boolean found = false;
                for (JSONObject r : replies.values()) {
                    if (String.valueOf(r.getInt("topicId")).equals(p.get("topicId"))) {
                        r.put("event", p.get("event"));
                        found = true;
                    }
                }
                return found ? ok(null) : error(150404, "no such topic");
            }
            case "reply/like": {
                if (reply == null) {
                    return error(150404, "no such reply");
                }
                // type 1 raises the reply count, type 2 the votes (likeCount)
                String counter = "1".equals(p.get("type")) ? "replyCount" : "2".equals(p.get("type")) ? "likeCount" : null;
                if (counter == null) {
                    return error(150405, "unknown like type");
                }
                return ok(reply.put(counter, reply.getInt(counter) + 1));
            }
            case "reply/delete":
                if (reply == null) {
                    return error(150404, "no such reply");
                }
                if (!reply.getString("authorId").equals(me.getString("id"))) {
                    return error(150301, "only the author can delete a reply");
                }
                replies.remove(reply.getInt("id"));
                return ok(null);
        }
        return error(404, "unknown path " + path);
    }

    private static JSONObject byEmail(String email) {
        for (JSONObject user : users.values()) {
            if (user.has("email") && user.optString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject bySns(String type, String id) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getJSONObject("sns").optString(type).equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject newUser() throws JSONException {
        String id = "u" + (users.size() + 1);
        JSONObject user = new JSONObject().put("id", id).put("sns", new JSONObject());
        users.put(id, user);
        return user;
    }

    /** The user as the app sees it: no password, no bindings, with its token. */
    private static JSONObject userAnswer(JSONObject user) throws JSONException {
        JSONObject data = new JSONObject(user.toString());
        data.remove("password");
        data.remove("sns");
        data.remove("head");
        if (data.has("avatar")) {
            data.put("avatarUrl", base + data.remove("avatar"));
        }
        return ok(data.put("token", "token-" + user.getString("id")));
    }

    /** The user's uploaded avatar for "avatar/<user id>", or null. */
    private static synchronized byte[] avatar(String path) throws JSONException {
        JSONObject user = path.startsWith("avatar/") ? users.get(path.substring("avatar/".length())) : null;
        return user == null || !user.has("head") ? null : Base64.getDecoder().decode(user.getString("head"));
    }

    /** Adds the app's feature mask and member-badge setting to an answer for that app. */
    private static JSONObject forApp(JSONObject answer, String appId) throws JSONException {
        JSONObject app = appId == null ? null : apps.get(appId);
        if (app == null) {
            return answer;
        }
        int features = 0;
        JSONArray on = app.getJSONArray("features");
        for (int i = 0; i < on.length(); i++) {
            features |= 1 << on.getInt(i);
        }
        return answer.put("features", features).put("memberBadge", app.getBoolean("memberBadge"));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "ok").put("data", data)
                .put("serverTime", "" + System.currentTimeMillis() / 1000);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message)
                .put("serverTime", "" + System.currentTimeMillis() / 1000);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(readAll(in), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
