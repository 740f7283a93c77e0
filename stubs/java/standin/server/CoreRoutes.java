package standin.server;

import org.json.JSONObject;

/**
 * The SDK core's paths on the backend stand-in: the game's app config (named by its game id) on
 * its three addresses (static, dynamic, SND), as the SDK's config file names them. The server time
 * goes out in the answer's Date header.
 */
final class CoreRoutes {

    static void register(BackendStandIn s) {
        for (String address : new String[]{"static", "dynamic", "snd"}) {
            s.on("/appconf/" + address + "/", req -> primaryConfig(s, req));
        }
    }

    /** The primary config of the game named by the last path segment; no other name is served here (404). */
    private static String primaryConfig(BackendStandIn s, BackendStandIn.Request req) throws Exception {
        String gameId = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (!gameId.matches("\\d+")) {
            return null;
        }
        JSONObject meta = new JSONObject()
                .put("gameId", gameId)
                .put("revision", s.counter.incrementAndGet());
        return new JSONObject()
                .put("informType", "asap")
                .put("appRatingStatus", "2")
                .put("metaData", meta)
                .toString();
    }
}
