package standin.server;

import java.util.List;
import java.util.Map;

/**
 * The support module's paths on the backend stand-in (FAQ categories, FAQ info, ticket state and
 * lists, the ticket form, repayment info). Answers are computed from the request; the player's
 * tickets and repayment records are the server's state: state "crm.tickets.&lt;iggId&gt;" (a list of
 * ticket maps: id, title, state, confirm_state) and "crm.repayment.&lt;rmid&gt;" (a map: unpay, state).
 */
final class SupportRoutes {
    /** Price of one repayment pay item; a repayment is split into as many as its unpaid sum needs. */
    static final double PAY_ITEM_PRICE = 4.99;

    static void register(BackendStandIn s) {
        s.on("/crm/faq/categories", req -> {
            int parent = Integer.parseInt(req.param("parent_id", "0"));
            StringBuilder list = new StringBuilder();
            for (int i = 1; i <= 3; i++) {
                int id = parent * 10 + i;
                list.append(i > 1 ? "," : "").append("{\"id\":").append(id).append(",\"parent_id\":").append(parent)
                        .append(",\"name\":\"Category ").append(id).append("\"}");
            }
            return "{\"data\":{\"categories\":[" + list + "]}}";
        });
        s.on("/crm/faq/info", req -> {
            int id = Integer.parseInt(req.param("faq_id", "0"));
            if (id <= 0) {
                return "{\"error\":{\"code\":\"260301\"}}";
            }
            return "{\"data\":{\"id\":" + id + ",\"title\":\"FAQ " + id + "\",\"content\":\"Answer to FAQ " + id + "\"}}";
        });
        s.on("/crm/message/state", req -> "{\"data\":{\"support\":{\"tickets\":" + tickets(s, req, null) + "}}}");
        s.on("/crm/ticket/list", req -> "{\"data\":{\"tickets\":" + tickets(s, req, req.param("filter", "")) + "}}");
        s.on("/crm/ticket/form", req -> "{\"data\":{\"items\":["
                + "{\"id\":\"1\",\"type\":\"text\",\"title\":\"Subject\",\"tips\":\"What happened?\",\"filter\":[\"required\"]},"
                + "{\"id\":\"2\",\"type\":\"textarea\",\"title\":\"Details\",\"tips\":\"Tell us more\"},"
                + "{\"id\":\"3\",\"type\":\"text\",\"title\":\"Email\",\"tips\":\"you@example.org\",\"filter\":[\"required\",\"email\"]},"
                + "{\"id\":\"4\",\"type\":\"select\",\"title\":\"Server\",\"tips\":\"Choose\",\"options\":[\"S1\",\"S2\"]},"
                + "{\"id\":\"5\",\"type\":\"file\",\"title\":\"Screenshot\",\"tips\":\"Attach\",\"filter\":[\"image\"]},"
                + "{\"id\":\"6\",\"type\":\"hidden\",\"title\":\"Game\",\"tips\":\"" + req.param("game_id", "") + "\"}]}}");
        s.on("/crm/ticket/repayment", req -> {
            Object record = s.state.get("crm.repayment." + req.param("rmid", ""));
            if (!(record instanceof Map)) {
                return "{\"error\":{\"code\":\"260609\"}}";
            }
            Map<?, ?> r = (Map<?, ?>) record;
            if ("paid".equals(r.get("state"))) {
                return "{\"error\":{\"code\":\"260607\"}}";
            }
            if ("canceled".equals(r.get("state"))) {
                return "{\"error\":{\"code\":\"260608\"}}";
            }
            double unpay = ((Number) r.get("unpay")).doubleValue();
            int count = (int) Math.ceil(unpay / PAY_ITEM_PRICE);
            StringBuilder items = new StringBuilder();
            for (int i = 1; i <= count; i++) {
                items.append(i > 1 ? "," : "").append("{\"id\":\"repay_").append(req.param("rmid", "")).append('_').append(i)
                        .append("\",\"price\":").append(PAY_ITEM_PRICE).append('}');
            }
            return "{\"data\":{\"unpay\":" + unpay + ",\"paylist\":{\"android\":[" + items + "]}}}";
        });
    }

    /** The player's tickets as JSON, those of one list only when a filter is given. */
    private static String tickets(BackendStandIn s, BackendStandIn.Request req, String filter) {
        Object stored = s.state.get("crm.tickets." + req.param("igg_id", ""));
        StringBuilder out = new StringBuilder("[");
        if (stored instanceof List) {
            for (Object o : (List<?>) stored) {
                Map<?, ?> t = (Map<?, ?>) o;
                if (filter != null && !filter.equals(listOf(t))) {
                    continue;
                }
                out.append(out.length() > 1 ? "," : "").append("{\"id\":\"").append(t.get("id")).append("\",\"title\":\"")
                        .append(t.get("title")).append("\",\"state\":\"").append(t.get("state"))
                        .append("\",\"confirm_state\":").append(t.get("confirm_state")).append('}');
            }
        }
        return out.append(']').toString();
    }

    /** Which tab a ticket belongs to: not resolved yet, resolved but not rated, or finished. */
    private static String listOf(Map<?, ?> ticket) {
        if (!"Resolved".equals(ticket.get("state"))) {
            return "unresolved";
        }
        return ((Number) ticket.get("confirm_state")).intValue() == 2 ? "finish" : "resolved_and_unevaluated";
    }
}
