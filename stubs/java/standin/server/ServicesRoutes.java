package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

/**
 * The other SDK services' paths on the backend stand-in: translation, CDN storage, incident
 * collect (the text of a posted log is kept), player complaints, rating store lookup and
 * feedback, the promotion showcase and the event hub. Each
 * answer is made from the request.
 */
final class ServicesRoutes {

    static void register(BackendStandIn s) {
        s.on("/common/translation/get", ServicesRoutes::translate);
        s.on("/storage/game_storage/", req -> ok(new JSONObject()
                .put("file", req.param("g_id", "") + "/" + s.counter.incrementAndGet())));
        s.on("/report_center/app_bug_collect/collect", req -> {
            uploadedLogs(s, req);
            return ok(new JSONObject().put("id", s.counter.incrementAndGet()));
        });
        // A complaint needs its signature and another player than the one complaining.
        s.on("/report_center/report_info/", req -> req.param("sign", "").isEmpty()
                || req.param("user_id", "").equals(req.param("target_user_id", null))
                ? error(1001) : ok(new JSONObject().put("id", s.counter.incrementAndGet())));
        s.on("/eventhub/", req -> ok(new JSONObject().put("accepted", new JSONArray(req.param("events", "[]")).length())));
        s.on("/appconf/static/appdist/", req -> {
            String[] parts = req.path.split("/");
            String gameId = parts[parts.length - 1];
            return ok(new JSONObject().put("store", new JSONObject()
                    .put("name", "Store " + gameId)
                    .put("bundle_id", "com.store." + gameId)
                    .put("web_url", "http://127.0.0.1:" + BackendStandIn.PORT + "/web/store/" + gameId)));
        });
        s.on("/general/app-promotion/app-install/client-api.php", req -> promotion(s, req));
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", 0)).put("data", data).toString();
    }

    private static String error(int code) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", "refused")).toString();
    }

    /** Each text comes back as "[target] text"; the source is "en" for plain ASCII, else "und". */
    private static String translate(BackendStandIn.Request req) throws Exception {
        String target = req.param("target", "");
        boolean detect = "1".equals(req.param("detect", "0"));
        String texts = req.param("texts", "[]");
        JSONArray list = new JSONArray(texts);
        Object data;
        if (list.length() > 0 && list.get(0) instanceof JSONObject) {
            JSONObject named = new JSONObject();
            for (int i = 0; i < list.length(); i++) {
                JSONObject one = list.getJSONObject(i);
                for (Iterator<String> keys = one.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    named.put(name, translation(one.getString(name), target, detect));
                }
            }
            data = named;
        } else {
            JSONArray out = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                out.put(translation(list.getString(i), target, detect));
            }
            data = out;
        }
        return new JSONObject().put("data", data).toString();
    }

    private static JSONObject translation(String text, String target, boolean detect) throws Exception {
        JSONObject one = new JSONObject().put("t", "[" + target + "] " + text);
        if (detect) {
            one.put("l", text.chars().allMatch(c -> c < 128) ? "en" : "und");
        }
        return one;
    }

    /** Keeps the text of a zipped file an incident posts (a VIP player's log) under "incident.logs". */
    @SuppressWarnings("unchecked")
    private static void uploadedLogs(BackendStandIn s, BackendStandIn.Request req) throws Exception {
        int zip = new String(req.bytes, StandardCharsets.ISO_8859_1).indexOf("PK\u0003\u0004");
        if (zip < 0) {
            return;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(req.bytes, zip, req.bytes.length - zip))) {
            in.getNextEntry();
            ((List<String>) s.state.computeIfAbsent("incident.logs", k -> new CopyOnWriteArrayList<String>()))
                    .add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A showcase numbered by the counter; closing or ignoring needs the showcase's id. */
    @SuppressWarnings("unchecked")
    private static String promotion(BackendStandIn s, BackendStandIn.Request req) throws Exception {
        String action = req.param("action", "");
        java.util.Set<String> shown = (java.util.Set<String>) s.state.computeIfAbsent("promotion.shown",
                k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        if ("fetch-promotion".equals(action)) {
            long id = s.counter.incrementAndGet();
            shown.add(String.valueOf(id));
            return new JSONObject().put("error", 0).put("result", new JSONObject()
                    .put("id", id)
                    .put("points", 10 * id)
                    .put("point_name", "gems")
                    .put("title", "Showcase " + id + " for " + req.param("gid", ""))
                    .put("content", "Try it, " + req.param("uid", ""))
                    .put("img", "http://127.0.0.1:" + BackendStandIn.PORT + "/web/img/" + id + ".png")
                    .put("target_app_sign", "app-" + id)
                    .put("click_url", "http://127.0.0.1:" + BackendStandIn.PORT + "/web/click/" + id)).toString();
        }
        return new JSONObject().put("error", shown.remove(req.param("id", "")) ? 0 : 30002).toString();
    }
}
