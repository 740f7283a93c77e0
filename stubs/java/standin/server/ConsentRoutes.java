package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The consent paths of the SDK's backend (stand-in): agreement status, signing, settings list,
 * termination, COPPA, guardian verification, and the real-name verification state with its page.
 * Every answer is computed from what that user signed or submitted before, kept in state under
 * "consent.<kind>.<user>" and "realname.<user id>". The user behind an SSO token is the one the
 * account paths put in it ("sso-<user id>-<n>"), else the token itself. The compliance config
 * ("compliance_v4") is the one stored under "appconf.compliance_v4", else the server's default.
 */
final class ConsentRoutes {
    private ConsentRoutes() {
    }

    /** The server's policy set: id, type, version, type label. Type 100 (personal data) is KR only. */
    private static final Object[][] POLICIES = {
            {1, 1, "2.0", "Terms of Service"},
            {2, 2, "3.1", "Privacy Policy"},
            {100, 100, "1.0", "Personal Information Collection"},
    };

    /** Anti-addiction rules: real name required, guests 60 min a day, minors by stage. */
    private static final String COMPLIANCE = "{\"on\":1,\"realname\":{\"on\":1,\"mode\":\"force\"},"
            + "\"verifying\":{\"asAdult\":0},"
            + "\"guest\":{\"on\":1,\"advanceNotice\":\"Guest play is limited\","
            + "\"durationAllowed\":{\"general\":60,\"legalHolidays\":60,\"text\":{\"alert\":\"Time is almost up\",\"restricted\":\"No more play today\"}},"
            + "\"paymentCap\":{\"cap\":{\"single\":-1,\"daily\":-1,\"monthly\":-1},\"text\":{\"restricted\":\"Guests cannot buy\"}}},"
            + "\"minors\":{\"on\":1,\"advanceNotice\":\"Minor play is limited\","
            + "\"periodAllowed\":{\"from\":\"20:00\",\"to\":\"21:00\",\"text\":{\"restricted\":\"Play only 20:00-21:00\"}},"
            + "\"durationAllowed\":{\"general\":90,\"legalHolidays\":180},"
            + "\"stagedPaymentCap\":{\"stage1\":{\"cap\":{\"single\":-1,\"monthly\":-1}},"
            + "\"stage3\":{\"cap\":{\"single\":100,\"monthly\":400},\"text\":{\"restricted\":\"Monthly cap reached\"}}}}}";

    static void register(BackendStandIn s) {
        s.on("/ums/policy/v2/pending", req -> {
            String user = user(s, req);
            if (user == null) {
                return error(401, "sso_token is required");
            }
            JSONObject ext = req.param("ext", "").isEmpty() ? new JSONObject() : new JSONObject(req.param("ext", ""));
            String region = ext.optString("region", (String) s.state.getOrDefault("consent.region." + user, "US"));
            s.state.put("consent.region." + user, region);
            Map<Integer, String> signed = signed(s, user);
            JSONArray pending = new JSONArray();
            JSONArray all = new JSONArray();
            for (Object[] p : POLICIES) {
                if ((int) p[1] == 100 && !"KR".equals(region)) {
                    continue;
                }
                all.put(policy(req, p));
                if (!p[2].equals(signed.get((int) p[0]))) {
                    pending.put(policy(req, p));
                }
            }
            JSONObject data = new JSONObject()
                    .put("popUp", pending.length() > 0 ? 1 : 0)
                    .put("status", pending.length() > 0 ? 2 : 1)
                    .put("type", "KR".equals(region) ? 2 : "EU".equals(region) ? 3 : 1)
                    .put("region", region)
                    .put("policies", pending.length() > 0 ? pending : all)
                    .put("entryLabel", "Privacy settings")
                    .put("file", new JSONObject().put("title", "Terms update").put("content", "Please read and accept")
                            .put("labelForSubmit", "Accept").put("labelForAcceptAll", "Accept all")
                            .put("labelForMoreInfo", "More").put("labelForClose", "Close")
                            .put("labelForRejectAll", "Reject all").put("labelForCheckAllWithOneClick", "Check all"));
            JSONArray options = new JSONArray();
            if ("KR".equals(region)) {
                data.put("guardianVerification", guardian(s, req, user));
                options.put(new JSONObject().put("label", "I agree to {a}").put("required", 1)
                        .put("item_id", "collect").put("policyIds", new JSONObject().put("a", 100)));
            }
            if ("EU".equals(region)) {
                for (String item : req.param("dps", "").split(",")) {
                    if (!item.isEmpty()) {
                        options.put(new JSONObject().put("label", item).put("required", 0).put("item_id", item));
                    }
                }
            }
            data.put("options", options);
            JSONObject consents = (JSONObject) s.state.get("consent.consents." + user);
            if (consents != null) {
                JSONArray agrees = new JSONArray();
                JSONArray disagrees = new JSONArray();
                for (java.util.Iterator<String> keys = consents.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    (consents.getInt(key) == 1 ? agrees : disagrees).put(key);
                }
                data.put("consents", new JSONObject().put("agrees", agrees).put("disagrees", disagrees));
            }
            return ok(data);
        });
        s.on("/ums/policy/v2/agree", req -> {
            String user = user(s, req);
            if (user == null) {
                return error(401, "sso_token is required");
            }
            String policies = req.param("policies", "");
            if (policies.isEmpty() && !"1".equals(req.param("update", ""))) {
                return error(400, "policies are required");
            }
            Map<Integer, String> signed = signed(s, user);
            JSONArray array = policies.isEmpty() ? new JSONArray() : new JSONArray(policies);
            for (int i = 0; i < array.length(); i++) {
                signed.put(array.getJSONObject(i).getInt("id"), array.getJSONObject(i).optString("version"));
            }
            if (!req.param("guardian_verification", "").isEmpty()) {
                s.state.put("consent.guardian." + user, Integer.parseInt(req.param("guardian_verification", "")));
            }
            if (!req.param("consents", "").isEmpty()) {
                s.state.put("consent.consents." + user, new JSONObject(req.param("consents", "")));
            }
            s.state.put("consent.signedAt." + user, System.currentTimeMillis());
            return ok(new JSONObject().put("signed", signed.size()));
        });
        s.on("/ums/policy/v2/coppa", req -> {
            String user = user(s, req);
            if (user == null) {
                return error(401, "sso_token is required");
            }
            boolean confirmed = s.state.containsKey("consent.coppa." + user);
            return ok(new JSONObject().put("popUp", confirmed ? 0 : 1).put("popUpUrl", base(req) + "/ums/policy/coppa_page"));
        });
        s.on("/ums/policy/coppa_page", req -> {
            String user = user(s, req);
            if (user != null && "1".equals(req.param("confirm", ""))) {
                s.state.put("consent.coppa." + user, System.currentTimeMillis());
            }
            return "<html><body>Parental consent</body></html>";
        });
        s.on("/ums/policy/policies", req -> {
            JSONArray data = new JSONArray();
            for (Object[] p : POLICIES) {
                data.put(policy(req, p));
            }
            return ok(data);
        });
        s.on("/ums/policy/popup_in_setting_page", req -> {
            String user = user(s, req);
            Map<Integer, String> signed = user == null ? null : signed(s, user);
            JSONArray policies = new JSONArray();
            for (Object[] p : POLICIES) {
                if (signed == null ? (int) p[1] != 100 : signed.containsKey((int) p[0])) {
                    policies.put(policy(req, p));
                }
            }
            return ok(new JSONObject().put("popupPolicies", policies).put("displayLabels", new JSONObject()
                    .put("popupTitle", "Agreements").put("popupMessage", "You agreed to these documents")
                    .put("labelOfAgreeButton", "Keep").put("labelOfDisAgreeButton", "Withdraw")
                    .put("popupConfirmDisagreeMessage", "Withdrawing ends your use of the game")
                    .put("labelOfAgreeButtonInConfirmation", "Cancel")
                    .put("labelOfDisagreeButtonInConfirmation", "Withdraw")));
        });
        s.on("/ums/policy/disagree", req -> {
            String user = user(s, req);
            if (user == null) {
                return error(401, "sso_token is required");
            }
            signed(s, user).clear();
            s.state.remove("consent.signedAt." + user);
            return ok(new JSONObject());
        });
        s.on("/ums/policy/get_guardian_verification_state", req -> {
            String user = user(s, req);
            return ok(guardian(s, req, user == null ? "" : user));
        });
        s.on("/ums/policy/guardian_page", req -> {
            String user = user(s, req);
            if (user != null && "1".equals(req.param("verified", ""))) {
                s.state.put("consent.guardian." + user, 1);
            }
            return "<html><body>Guardian verification for game " + req.param("game_id", "") + "</body></html>";
        });
        s.on("/ums/verify/client/get_state", req -> {
            String userId = req.param("user_id", "");
            if (req.param("sso_token", "").isEmpty() || userId.isEmpty()) {
                return error(401, "sso_token and user_id are required");
            }
            Calendar now = Calendar.getInstance();
            JSONObject data = new JSONObject();
            String idNumber = (String) s.state.get("realname." + userId);
            if (idNumber == null) {
                data.put("state", -1).put("is_adult", 0).put("juveniles_level", 0).put("pi", "");
            } else {
                int age = age(idNumber, now);
                data.put("state", 1).put("is_adult", age >= 18 ? 1 : 0)
                        .put("juveniles_level", age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 0)
                        .put("pi", Integer.toHexString((idNumber + userId).hashCode()));
                // Only a verified state is final, so only it gets a cache lifetime.
                data.put("cache", new JSONObject().put("duration", 3600).put("expires_at", now.getTimeInMillis() / 1000 + 3600));
            }
            int day = now.get(Calendar.DAY_OF_WEEK);
            data.put("extra", new JSONObject().put("today_is_legal_holiday", day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 1 : 0));
            return ok(data);
        });
        for (String address : new String[]{"static", "dynamic", "snd"}) {
            s.on("/appconf/" + address + "/compliance_v4", req -> (String) s.state.getOrDefault("appconf.compliance_v4", COMPLIANCE));
        }
        s.on("/web/verify/cn/user", req -> {
            String idNumber = req.param("id_number", "");
            if (req.path.endsWith("/submit")) {
                if (idNumber.length() != 18 || req.param("user_id", "").isEmpty()) {
                    return error(400, "user_id and an 18-character id_number are required");
                }
                s.state.put("realname." + req.param("user_id", ""), idNumber);
                return ok(new JSONObject().put("age", age(idNumber, Calendar.getInstance())));
            }
            return "<html><body>Real-name verification for user " + req.param("user_id", "") + "</body></html>";
        });
    }

    /** Age in whole years from the birth date in characters 7-14 (yyyyMMdd) of an id number. */
    private static int age(String idNumber, Calendar now) {
        int y = Integer.parseInt(idNumber.substring(6, 10));
        int md = Integer.parseInt(idNumber.substring(10, 14));
        int nowMd = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        return now.get(Calendar.YEAR) - y - (nowMd < md ? 1 : 0);
    }

    private static String user(BackendStandIn s, BackendStandIn.Request req) {
        String token = req.param("sso_token", "");
        if (token.isEmpty()) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("sso-(.+)-\\d+").matcher(token);
        return m.matches() ? m.group(1) : token;
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, String> signed(BackendStandIn s, String user) {
        return (Map<Integer, String>) s.state.computeIfAbsent("consent.signed." + user, k -> new ConcurrentHashMap<Integer, String>());
    }

    private static String base(BackendStandIn.Request req) {
        return "http://" + req.headers.getOrDefault("host", "127.0.0.1:" + BackendStandIn.PORT);
    }

    private static JSONObject policy(BackendStandIn.Request req, Object[] p) throws Exception {
        return new JSONObject().put("id", p[0]).put("type", p[1]).put("version", p[2]).put("innerVersion", 1)
                .put("title", p[3]).put("typeLabel", p[3]).put("showInSettingPage", 1)
                .put("url", base(req) + "/policy/" + p[0] + "?version=" + p[2]);
    }

    private static JSONObject guardian(BackendStandIn s, BackendStandIn.Request req, String user) throws Exception {
        return new JSONObject()
                .put("aboveAdolescence", new JSONObject().put("label", "14 or older").put("value", 14))
                .put("childhood", new JSONObject().put("label", "Under 14").put("value", 14)
                        .put("url", base(req) + "/ums/policy/guardian_page")
                        .put("status", (int) s.state.getOrDefault("consent.guardian." + user, 0)));
    }

    private static String ok(Object data) {
        return "{\"error\":{\"code\":0,\"message\":\"\"},\"data\":" + data + "}";
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"},\"data\":null}";
    }
}
