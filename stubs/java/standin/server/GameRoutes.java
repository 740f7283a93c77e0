package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The game's paths on the backend stand-in: Facebook's Graph API (the user, friends who play,
 * invitable friends in pages), the pay gateway's purchase verify and subscription notify, and the
 * LINE Free Coins conversion endpoint. Each answer is computed from the request.
 */
final class GameRoutes {

    /** Invitable friends per Graph page, whatever larger limit is asked for (as Graph caps pages). */
    static final int GRAPH_PAGE_CAP = 10;

    private GameRoutes() {
    }

    static void register(BackendStandIn s) {
        s.on("/graph/me", req -> {
            String token = req.param("access_token", "");
            if (token.isEmpty()) {
                // Graph answers a request without a token with this OAuthException and an HTTP 400
                // status. This stub sends the same body with status 200, because the server sets a
                // non-200 status only when a route throws or returns null.
                return "{\"error\":{\"message\":\"An active access token must be used to query information about the current user.\","
                        + "\"type\":\"OAuthException\",\"code\":2500}}";
            }
            long uid = userId(token);
            switch (req.path) {
                case "/graph/me":
                    return person(uid, "Player " + uid, fields(req, "id,name")).toString();
                case "/graph/me/friends":
                    return friends(req, uid, "f", (int) (uid % 4) + 2);
                case "/graph/me/invitable_friends":
                    return friends(req, uid, "i", (int) (uid % 5) + 12);
                default:
                    return "{\"error\":{\"message\":\"Unknown path components: " + req.path + "\",\"type\":\"OAuthException\",\"code\":2500}}";
            }
        });

        // INAPP purchases: code 0 verified, 1 already delivered, 3 incomplete.
        s.on("/android/callback.php", req -> {
            JSONObject purchase = purchase(req.param("signed_data", ""));
            if (purchase == null || req.param("u_id", "").isEmpty() || req.param("signature", "").isEmpty()
                    || req.param("gameid", "").isEmpty()) {
                return "{\"code\":3,\"msg\":\"missing gameid, signed_data, signature or u_id\"}";
            }
            boolean first = delivered(s).add(purchase.optString("orderId"));
            return "{\"code\":" + (first ? 0 : 1) + ",\"order_id\":\"" + purchase.optString("orderId")
                    + "\",\"u_id\":\"" + req.param("u_id", "") + "\"}";
        });

        // Subscriptions: error.code 0 accepted, 1 already accepted, 3 incomplete.
        s.on("/Android/Sub/notify", req -> {
            JSONObject purchase = purchase(req.param("signed_data", ""));
            String tx = req.param("transaction_id", "");
            if (purchase == null || tx.isEmpty() || req.param("user_id", "").isEmpty() || req.param("game_id", "").isEmpty()
                    || !tx.equals(purchase.optString("orderId"))) {
                return "{\"error\":{\"code\":3,\"message\":\"missing or mismatched user_id, game_id, transaction_id or signed_data\"}}";
            }
            boolean first = delivered(s).add(tx);
            return "{\"error\":{\"code\":" + (first ? 0 : 1) + ",\"message\":\"ok\"},\"data\":{\"transaction_id\":\"" + tx + "\"}}";
        });

        // LINE conversions: status 1 counted, 0 not yet (the SDK retries) when a field is missing.
        s.on("/line/v1/cv", req -> {
            String action = req.param("action", "");
            boolean complete = !req.param("digest", "").isEmpty() && !action.isEmpty() && !req.param("pkgname", "").isEmpty();
            return new JSONObject().put("response", new JSONObject()
                    .put("status", complete ? 1 : 0)
                    .put("result", complete ? "200 OK" : "400 Bad Request")
                    .put("action", action)).toString();
        });
    }

    /** The Graph user behind a token (the same token is always the same user). */
    private static long userId(String token) {
        return 100000000L + Math.floorMod(token.hashCode(), 900000000);
    }

    private static List<String> fields(BackendStandIn.Request req, String fallback) {
        return Arrays.asList(req.param("fields", fallback).split(","));
    }

    private static JSONObject person(long id, String name, List<String> fields) throws Exception {
        JSONObject p = new JSONObject();
        if (fields.contains("id")) {
            p.put("id", String.valueOf(id));
        }
        if (fields.contains("name")) {
            p.put("name", name);
        }
        if (fields.contains("picture")) {
            p.put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.example/pic/" + id)));
        }
        return p;
    }

    private static String friends(BackendStandIn.Request req, long uid, String kind, int total) throws Exception {
        int limit = Math.min(Integer.parseInt(req.param("limit", "25")), GRAPH_PAGE_CAP);
        int after = Integer.parseInt(req.param("after", "0"));
        List<String> fields = fields(req, "id,name");
        JSONArray data = new JSONArray();
        for (int i = after; i < Math.min(after + limit, total); i++) {
            long id = uid * 100 + i;
            data.put(person(id, kind + i + " of " + uid, fields));
        }
        JSONObject page = new JSONObject().put("data", data).put("summary", new JSONObject().put("total_count", total));
        // Graph's paging cursors are opaque strings, but here before and after are plain decimal
        // offsets: the index of the page's first friend and of the next one. The next link also
        // points at this server's host over http, not at Graph.
        JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", String.valueOf(after))
                .put("after", String.valueOf(after + data.length())));
        if (after + data.length() < total) {
            paging.put("next", "http://" + req.headers.get("host") + req.path + "?access_token=" + URLEncoder.encode(req.param("access_token", ""), StandardCharsets.UTF_8)
                    + "&fields=" + String.join(",", fields) + "&limit=" + limit + "&after=" + (after + data.length()));
        }
        return page.put("paging", paging).toString();
    }

    private static JSONObject purchase(String signedData) {
        try {
            JSONObject json = new JSONObject(signedData);
            return json.has("orderId") && json.has("purchaseToken") ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<String> delivered(BackendStandIn s) {
        return (Set<String>) s.state.computeIfAbsent("game.delivered", k -> Collections.synchronizedSet(new HashSet<String>()));
    }
}
