package com.garbelix.sdk.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the transport codes of a failed service call (4000 no network, 6000 timeout, 5000 bad
 * HTTP status, 5001 unreadable answer) to each account call's own codes: xx02 for network, xx03
 * for the server. Codes not listed fall back to the caller's xx01.
 */
public class GPCErrorCodeMaps {

    /**
     * These HashMaps are shared by every caller, so read them and never put into them.
     */
    public static final Map<String, String> CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP = map("1105");
    public static final Map<String, String> CHECK_DEVICE_BIND_STATE_CODE_MAP = map("1106");
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP = map("1109");
    public static final Map<String, String> CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP = map("1112");
    public static final Map<String, String> GUEST_LOGIN_CODE_MAP = map("1102");
    public static final Map<String, String> THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP = map("1104");
    public static final Map<String, String> REQUEST_SSO_TOKEN_MAP = map("1150");

    /**
     * E.g. map("1106") sends 4000 and 6000 to 110602, and 5000 and 5001 to 110603.
     */
    private static Map<String, String> map(String prefix) {
        Map<String, String> map = new HashMap<>();
        map.put("4000", prefix + "02");
        map.put("6000", prefix + "02");
        map.put("5000", prefix + "03");
        map.put("5001", prefix + "03");
        return map;
    }
}
