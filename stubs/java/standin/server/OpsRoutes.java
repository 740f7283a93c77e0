package standin.server;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ops side of the backend stand-in: the pages' file uploads (ticket, live chat, community,
 * game storage), the customer-service forward, the membership profile, and the ops web pages as
 * plain HTML that call the `gpc` bridge.
 */
final class OpsRoutes {
    private static final Pattern PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--",
            Pattern.DOTALL);

    private OpsRoutes() {
    }

    static void register(BackendStandIn s) {
        for (String path : new String[]{"/general/cs-ticket/upload/addTshImg", "/general/livechat/api/chat/upload",
                "/general/community/api/topic/image_upload", "/general/game-storage/api/c/image/v1/upload"}) {
            s.on(path, req -> upload(s, req));
        }
        s.on("/ops/cs/goto/forward", req -> {
            if (req.param("sso_token", "").isEmpty()) {
                return "{\"error\":{\"code\":401,\"message\":\"no sso token\"}}";
            }
            Object type = s.state.getOrDefault("ops.cs.forward." + req.param("game_id", ""), "TSH");
            return "{\"error\":{\"code\":0,\"message\":\"\"},\"data\":{\"type\":\"" + type + "\",\"mode\":1}}";
        });
        s.on("/ums/prime/client/user/index", req -> {
            String token = req.param("sso_token", "");
            if (token.isEmpty()) {
                return "{\"error\":{\"code\":401,\"message\":\"no sso token\"}}";
            }
            // The notice shows on a player's first look only; prime players are the ones a test marked.
            int looks = (Integer) s.state.merge("ops.prime.looks." + token, 1, (a, b) -> (Integer) a + 1);
            int prime = s.state.containsKey("ops.prime.member." + token) ? 1 : 0;
            return "{\"error\":{\"code\":0,\"message\":\"\"},\"data\":{\"show_entry\":1,\"is_prime\":" + prime
                    + ",\"cache_ttl\":300,\"notice\":{\"show\":" + (looks == 1 ? 1 : 0) + "}}}";
        });
        s.on("/web/goto/game/", req -> page(req));
    }

    /** {"code":0,"msg":"","data":{"url","aid","item_id","size"}} for the file part of the form. */
    private static String upload(BackendStandIn s, BackendStandIn.Request req) {
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        int size = -1;
        Matcher m = PART.matcher(req.body);
        while (m.find()) {
            if (m.group(2) != null) {
                fileName = m.group(2);
                size = m.group(3).length();
            } else {
                fields.put(m.group(1), m.group(3));
            }
        }
        if (fileName == null || size <= 0) {
            return "{\"code\":100400,\"msg\":\"no file\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}";
        }
        long aid = s.counter.incrementAndGet();
        String module = req.path.split("/")[2];
        return "{\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"http://127.0.0.1:" + BackendStandIn.PORT + "/files/" + module + "/"
                + fields.getOrDefault("game_id", "") + "/" + aid + "-" + fileName + "\",\"aid\":" + aid
                + ",\"item_id\":\"" + fields.getOrDefault("payload", "") + "\",\"size\":" + size + "}}";
    }

    /** The ops pages: a title, the page's parameters and buttons that call the bridge. */
    private static String page(BackendStandIn.Request req) {
        String kind = req.path.substring("/web/goto/game/".length());
        StringBuilder html = new StringBuilder("<html><head><title>").append(kind).append("</title></head><body>")
                .append("<h1>").append(kind).append("</h1><ul>");
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            html.append("<li>").append(e.getKey()).append(" = ").append(e.getValue().replace("<", "&lt;")).append("</li>");
        }
        return html.append("</ul>")
                .append("<button onclick=\"gpc.setTitle('").append(kind).append("')\">title</button>")
                .append("<button onclick=\"gpc.openImagePicker(3,'item1')\">pictures</button>")
                .append("<button onclick=\"gpc.loadPayItems()\">items</button>")
                .append("<button onclick=\"gpc.turnCustomService()\">service</button>")
                .append("<button onclick=\"gpc.closeView()\">close</button>")
                .append("</body></html>").toString();
    }
}
