package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the account backend (logins, bindings, access keys, SSO tokens, the passport page's
 * token, the region check). State: users bound to devices and platform tokens, the access keys
 * issued with their expiry, the bindings of each user.
 */
final class AccountRoutes {

    /** Lifetime of an access key in seconds (60 days). */
    static final long ACCESS_KEY_LIFECYCLE = 60L * 24 * 3600;
    /** Lifetime of a web SSO token in seconds. */
    static final long SSO_TOKEN_LIFECYCLE = 3600;

    private AccountRoutes() {
    }

    static void register(BackendStandIn s) {
        Map<String, Long> deviceUsers = map(s, "account.deviceUsers");
        Map<String, Long> platformUsers = map(s, "account.platformUsers");
        Map<String, JSONObject> accessKeys = map(s, "account.accessKeys");
        Map<Long, JSONArray> bindings = map(s, "account.bindings");

        s.on("/account/binding/guest", req -> ok(new JSONObject()
                .put("user_id", deviceUsers.getOrDefault(req.param("device_id", ""), 0L))));

        s.on("/account/member/guest", req -> {
            String device = req.param("device_id", "");
            if (device.isEmpty()) {
                return error(915);
            }
            long userId = userIdFor("device:" + device);
            deviceUsers.put(device, userId);
            return login(s, accessKeys, userId, "guest", "");
        });

        s.on("/account/access_token/guest", req -> {
            Long userId = deviceUsers.get(req.param("device_id", ""));
            return userId == null ? error(1101) : login(s, accessKeys, userId, "guest", "");
        });

        s.on("/account/binding/platform", req -> {
            String key = platformKey(s, req);
            if (key == null) {
                return error(1203);
            }
            return ok(new JSONObject().put("user_id", platformUsers.getOrDefault(key, 0L)));
        });

        s.on("/account/member/platform", req -> {
            String key = platformKey(s, req);
            if (key == null) {
                return error(1203);
            }
            if (platformUsers.containsKey(key)) {
                return error(1202);
            }
            long userId = userIdFor(key);
            platformUsers.put(key, userId);
            bind(bindings, userId, req.param("platform", ""), key);
            return login(s, accessKeys, userId, req.param("platform", ""), key);
        });

        s.on("/account/access_token/platform", req -> {
            String key = platformKey(s, req);
            Long userId = key == null ? null : platformUsers.get(key);
            return userId == null ? error(1201) : login(s, accessKeys, userId, req.param("platform", ""), key);
        });

        s.on("/account/access_token/verify", req -> {
            JSONObject issued = valid(accessKeys, req.param("access_token", ""));
            if (issued == null) {
                return error(1102);
            }
            long userId = issued.getLong("user_id");
            JSONObject data = issue(s, accessKeys, userId, issued.getString("type"));
            return ok(data.put("lifecycle", ACCESS_KEY_LIFECYCLE));
        });

        s.on("/account/binding/bind", req -> {
            JSONObject issued = valid(accessKeys, req.param("access_token", ""));
            String key = platformKey(s, req);
            if (issued == null) {
                return error(1102);
            }
            if (key == null) {
                return error(1203);
            }
            long userId = issued.getLong("user_id");
            Long owner = platformUsers.get(key);
            if (owner != null && owner != userId) {
                return error(1204);
            }
            platformUsers.put(key, userId);
            return ok(bind(bindings, userId, req.param("platform", ""), key).put("user_id", String.valueOf(userId)));
        });

        s.on("/account/profile", req -> {
            JSONObject issued = valid(accessKeys, req.param("access_token", ""));
            if (issued == null) {
                return error(1102);
            }
            long userId = issued.getLong("user_id");
            return ok(new JSONObject().put("user_id", String.valueOf(userId))
                    .put("bindings", bindings.getOrDefault(userId, new JSONArray())));
        });

        s.on("/account/sso_token", req -> {
            JSONObject issued = valid(accessKeys, req.param("access_token", ""));
            String traceId = "trace-" + s.counter.incrementAndGet();
            JSONObject answer = new JSONObject(issued == null ? error(1102) : ok(ssoToken(s, issued.getLong("user_id"))));
            return answer.put("trace_id", traceId).toString();
        });

        // The passport page's sign-in: a token for the e-mail address, which the page hands back
        // through /embed/result.
        s.on("/embed/sign_in", req -> {
            String email = req.param("email", "");
            if (email.isEmpty()) {
                return error(1002);
            }
            String token = "pp-" + hex(email).substring(0, 16);
            map(s, "account.passportTokens").put(token, email);
            return ok(new JSONObject().put("token", token));
        });

        // The social circle ("friend" and "ums" URLs of the config): friends that a player registers
        // from a network, the players among them suggested back, and the players bound to ids.
        Map<Long, JSONArray> friends = map(s, "account.friends");
        s.on("/general/friend/platform_friend/add", req -> {
            JSONObject issued = valid(accessKeys, req.param("access_token", ""));
            String signed = "access_token=" + req.param("access_token", "") + "&device_id=" + req.param("device_id", "")
                    + "&platform_friends=" + req.param("platform_friends", "") + "&timestamp=" + req.param("timestamp", "")
                    + "&type=" + req.param("type", "");
            if (issued == null || !hex(signed).equals(req.param("sign", ""))) {
                return error(1301);
            }
            JSONArray added = new JSONArray(req.param("platform_friends", "[]"));
            JSONArray list = friends.computeIfAbsent(issued.getLong("user_id"), k -> new JSONArray());
            for (int i = 0; i < added.length(); i++) {
                list.put(added.getJSONObject(i).put("type", req.param("type", "")));
            }
            return ok(new JSONObject());
        });
        s.on("/general/friend/suggest/get", req -> {
            JSONObject issued = valid(accessKeys, req.param("access_token", ""));
            String signed = "access_token=" + req.param("access_token", "") + "&device_id=" + req.param("device_id", "")
                    + "&timestamp=" + req.param("timestamp", "");
            if (issued == null || !hex(signed).equals(req.param("sign", ""))) {
                return error(1301);
            }
            JSONArray suggestions = new JSONArray();
            JSONArray list = friends.getOrDefault(issued.getLong("user_id"), new JSONArray());
            for (int i = 0; i < list.length(); i++) {
                JSONObject friend = list.getJSONObject(i);
                Long userId = platformUsers.get(friend.getString("type") + ":" + friend.getString("uid"));
                if (userId != null) {
                    suggestions.put(new JSONObject().put("user_id", String.valueOf(userId)).put("connection", new JSONArray()
                            .put(new JSONObject().put("type", friend.getString("type")).put("nickname", friend.getString("nickname")))));
                }
            }
            return ok(new JSONObject().put("_version", 1).put("suggest_list", suggestions));
        });
        s.on("/general/ums/public/GetMIDBy3rdIdBatch", req -> {
            if (valid(accessKeys, req.param("access_key", "")) == null) {
                return new JSONObject().put("shortErrCode", "301").toString();
            }
            JSONObject found = new JSONObject();
            for (String id : req.param("b_key", "").split(",")) {
                Long userId = platformUsers.get(req.param("s_type", "") + ":" + id);
                if (userId != null) {
                    found.put(id, String.valueOf(userId));
                }
            }
            return new JSONObject().put("shortErrCode", "0").put("result", new JSONObject().put("0", found)).toString();
        });

        // Instagram's API (the client's base URL set to this server): the accounts that the token's
        // owner follows, made from the token.
        s.on("/instagram/v1/users/self/follows", req -> {
            String token = req.param("access_token", "");
            if (token.isEmpty()) {
                return new JSONObject().put("meta", new JSONObject().put("code", 400)).toString();
            }
            // Always exactly two accounts built from the token's MD5, with no pagination and no
            // meta block, unlike Instagram's v1 answer, which also carries meta code 200 and
            // pagination.
            JSONArray data = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                String id = hex(token + i).substring(0, 10);
                data.put(new JSONObject().put("id", id).put("username", "user_" + id)
                        .put("full_name", "Zoë " + id).put("profile_picture", "http://127.0.0.1/p/" + id + ".jpg"));
            }
            return new JSONObject().put("data", data).toString();
        });

        // The region of the caller: a test's choice, else the country of its Accept-Language.
        s.on("/risk/region/current", req -> {
            String[] language = req.headers.getOrDefault("accept-language", "en-US").split("[-_,;]");
            Object region = s.state.getOrDefault("risk.region", language.length > 1 ? language[1].toUpperCase() : "US");
            return ok(new JSONObject().put("region", region));
        });
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> map(BackendStandIn s, String name) {
        return (Map<K, V>) s.state.computeIfAbsent(name, k -> new ConcurrentHashMap<K, V>());
    }

    /** The platform's key for the profile's token; a passport token must have been issued here. */
    private static String platformKey(BackendStandIn s, BackendStandIn.Request req) throws Exception {
        String platform = req.param("platform", "");
        String token = new JSONObject(req.param("profile", "{}")).optString("token", "");
        if (platform.isEmpty() || token.isEmpty()) {
            return null;
        }
        if (platform.equals("gpcaccount")) {
            Object email = map(s, "account.passportTokens").get(token);
            return email == null ? null : "gpcaccount:" + email;
        }
        return platform + ":" + token;
    }

    private static long userIdFor(String key) throws Exception {
        return 10_000_000L + Long.parseLong(hex(key).substring(0, 12), 16) % 90_000_000L;
    }

    private static JSONObject bind(Map<Long, JSONArray> bindings, long userId, String platform, String key) throws Exception {
        String name = key.substring(key.indexOf(':') + 1);
        JSONObject binding = new JSONObject().put("type", platform).put("has_bound", true)
                .put("display_name", name).put("key", name);
        bindings.computeIfAbsent(userId, k -> new JSONArray()).put(binding);
        return new JSONObject(binding.toString());
    }

    private static JSONObject valid(Map<String, JSONObject> accessKeys, String accessKey) throws Exception {
        JSONObject issued = accessKeys.get(accessKey);
        if (issued == null || issued.getLong("expires_at") <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return issued;
    }

    private static JSONObject issue(BackendStandIn s, Map<String, JSONObject> accessKeys, long userId, String type) throws Exception {
        String accessKey = "ak-" + userId + "-" + s.counter.incrementAndGet() + "-" + System.currentTimeMillis();
        accessKeys.put(accessKey, new JSONObject().put("user_id", userId).put("type", type)
                .put("expires_at", System.currentTimeMillis() / 1000 + ACCESS_KEY_LIFECYCLE));
        JSONObject data = ssoToken(s, userId);
        return data.put("user_id", String.valueOf(userId)).put("access_token", accessKey);
    }

    private static String login(BackendStandIn s, Map<String, JSONObject> accessKeys, long userId, String type, String key) throws Exception {
        JSONObject data = issue(s, accessKeys, userId, type);
        data.put("token_info", new JSONObject().put("type", type).put("lifecycle", ACCESS_KEY_LIFECYCLE)
                .put("key", key.substring(key.indexOf(':') + 1)));
        return ok(data);
    }

    private static JSONObject ssoToken(BackendStandIn s, long userId) throws Exception {
        return new JSONObject().put("sso_token", "sso-" + userId + "-" + s.counter.incrementAndGet())
                .put("sso_token_expires_at", System.currentTimeMillis() / 1000 + SSO_TOKEN_LIFECYCLE);
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", 0)).put("data", data).toString();
    }

    private static String error(int code) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", "error " + code)).toString();
    }

    private static String hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
