package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push paths: device registration with the SDK's backend, message-state reports, and the
 * game's own push-opened report. Registered devices and message states are kept in state
 * ("push.devices": regid -> user id, "push.opened": qid -> last q_status).
 */
final class PushRoutes {
    private PushRoutes() {
    }

    @SuppressWarnings("unchecked")
    static void register(BackendStandIn s) {
        Map<String, String> devices = (Map<String, String>) s.state.computeIfAbsent("push.devices", k -> new ConcurrentHashMap<String, String>());
        Map<String, String> opened = (Map<String, String>) s.state.computeIfAbsent("push.opened", k -> new ConcurrentHashMap<String, String>());
        s.on("/common/push/register_device", req -> {
            String regId = req.param("d_regid", "");
            String userId = req.param("user_id", "");
            if (regId.isEmpty() || userId.isEmpty() || req.param("g_id", "").isEmpty()) {
                return error(4000, "d_regid, user_id and g_id are required");
            }
            devices.remove(req.param("d_old_regid", ""));
            devices.put(regId, userId);
            return ok("{\"d_id\":" + s.counter.incrementAndGet() + "}");
        });
        s.on("/common/push/unregister_device", req -> {
            String userId = devices.get(req.param("d_regid", ""));
            if (userId == null || !userId.equals(req.param("user_id", ""))) {
                return error(4000, "device not registered for this user");
            }
            devices.remove(req.param("d_regid", ""));
            return ok("{}");
        });
        s.on("/common/push/set_msg_opened", req -> markOpened(opened, req));
        s.on("/api/set_msg_opened.php", req -> markOpened(opened, req));
    }

    private static String markOpened(Map<String, String> opened, BackendStandIn.Request req) {
        String qid = req.param("qid", "");
        if (qid.isEmpty()) {
            return error(4000, "qid is required");
        }
        opened.put(qid, req.param("q_status", ""));
        return ok("{\"qid\":\"" + qid + "\"}");
    }

    private static String ok(String data) {
        return "{\"error\":{\"code\":0,\"message\":\"\"},\"data\":" + data + "}";
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"},\"data\":null}";
    }
}
