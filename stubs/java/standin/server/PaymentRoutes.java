package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the payment hub and gateway: item (card) lists and user limits, the store
 * notifications (Google Play, Huawei, Samsung, Amazon), subscriptions, app and QR orders.
 * Answers are computed from the request; deliveries and subscriptions are kept in the state.
 * A QR order stays unpaid unless a test's own call ({@link #payQrOrder}) pays it.
 */
public final class PaymentRoutes {

    /** Order ids (store order or receipt ids) the gateway took, in order. */
    public static final String DELIVERED = "payment.delivered";
    /** Transaction id -> user id of notified subscriptions. */
    public static final String SUBSCRIPTIONS = "payment.subscriptions";
    /** QR serial numbers that were paid. */
    public static final String QR_PAID = "payment.qr.paid";
    /** "user:product" of each delivered store purchase. */
    public static final String SPENT = "payment.spent";

    private PaymentRoutes() {
    }

    static void register(BackendStandIn s) {
        s.state.putIfAbsent(DELIVERED, new CopyOnWriteArrayList<String>());
        s.state.putIfAbsent(SUBSCRIPTIONS, new ConcurrentHashMap<String, String>());
        s.state.putIfAbsent(QR_PAID, new CopyOnWriteArrayList<String>());
        s.state.putIfAbsent(SPENT, new CopyOnWriteArrayList<String>());

        s.on("/pay/hub/get_card_list", req -> ok(cardList(req.param("game_id", ""), req.param("pay_method", "android"))));
        s.on("/pay/hub/get_user_limit", req -> ok(userLimits(s, req)));
        s.on("/pay/hub/anti_addiction", req -> ok(antiAddiction(req)));

        s.on("/pay/gateway/android/app/notify", req -> notifyPurchase(s, req));
        s.on("/pay/gateway/samsung/app/notify", req -> delivered(s, "samsung." + req.param("purchase_id", ""))
                ? ok(new JSONObject().put("purchase_id", req.param("purchase_id", ""))) : error(120413, "already delivered"));
        s.on("/pay/gateway/amazon/app/notify", req -> delivered(s, req.param("receipt_id", ""))
                ? ok(new JSONObject().put("receipt_id", req.param("receipt_id", "")).put("user_id", req.param("user_id", "")))
                : error(-8, "receipt already delivered"));
        s.on("/pay/gateway/approval/app/notify", req -> delivered(s, "approval." + req.param("code", ""))
                ? ok(new JSONObject().put("code", req.param("code", ""))) : error(120413, "already delivered"));

        s.on("/pay/gateway/trade/app/is_subscription_available", req -> ok(new JSONObject().put("is_available",
                !subscribed(s, req.param("user_id", ""), req.param("item_id", "")))));
        s.on("/pay/gateway/android/sub/notify", req -> notifySubscription(s, req));
        s.on("/pay/gateway/android/sub/check_subscription", req -> ok(checkSubscription(s, req)));

        s.on("/pay/gateway/alipay/app/create", req -> {
            String orderNo = "ALI" + s.counter.incrementAndGet();
            return ok(new JSONObject().put("orderNo", orderNo)
                    .put("sign", Integer.toHexString((orderNo + req.param("item_id", "")).hashCode()))
                    .put("notifyUrl", "http://127.0.0.1:" + BackendStandIn.PORT + "/pay/gateway/alipay/app/notify")
                    .put("orderInfo", "out_trade_no=" + orderNo + "&item_id=" + req.param("item_id", "")
                            + "&quantity=" + req.param("quantity", "1")));
        });
        s.on("/pay/gateway/wechat/app/create", req -> ok(new JSONObject().put("prepayid", "WX" + s.counter.incrementAndGet())
                .put("partnerid", req.param("game_id", "")).put("package", "Sign=WXPay")
                .put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", System.currentTimeMillis() / 1000)));
        for (String channel : new String[]{"alipay", "wechat"}) {
            s.on("/pay/gateway/" + channel + "/qrpay/create", req -> {
                String sn = channel.toUpperCase(Locale.US) + "QR" + s.counter.incrementAndGet();
                return ok(new JSONObject().put("sn", sn).put("code_url", "http://127.0.0.1:" + BackendStandIn.PORT + "/qr/" + sn));
            });
            // Like the gateway, the reply is held until the order is paid or "timeout" seconds pass.
            s.on("/pay/gateway/" + channel + "/qrpay/waiting_for_pay", req -> {
                String sn = req.param("sn", "");
                long end = System.currentTimeMillis() + Long.parseLong(req.param("timeout", "0")) * 1000;
                while (!list(s, QR_PAID).contains(sn) && System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                }
                return ok(new JSONObject().put("sn", sn).put("state", list(s, QR_PAID).contains(sn) ? "paid" : "unpaid"));
            });
        }
        s.on("/pay/gateway/samsung/app/create", req -> ok(new JSONObject().put("sn", "SS" + s.counter.incrementAndGet())));
    }

    /** The payer scans and pays a QR order. */
    public static void payQrOrder(BackendStandIn s, String sn) {
        list(s, QR_PAID).add(sn);
    }

    @SuppressWarnings("unchecked")
    public static List<String> list(BackendStandIn s, String key) {
        return (List<String>) s.state.get(key);
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> map(BackendStandIn s, String key) {
        return (Map<String, String>) s.state.get(key);
    }

    /** A request field from the query or form, or else from a JSON body. */
    static String field(BackendStandIn.Request req, String name, String fallback) {
        String value = req.params.get(name);
        if (value == null && req.body != null && req.body.trim().startsWith("{")) {
            try {
                value = new JSONObject(req.body).optString(name, null);
            } catch (Exception ignored) {
                // not JSON after all
            }
        }
        return value == null ? fallback : value;
    }

    static String ok(Object data) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", 0).put("message", "")).put("data", data).toString();
    }

    static String error(int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).put("data", JSONObject.NULL).toString();
    }

    /** Records a delivery; false when this order was delivered before. */
    static boolean delivered(BackendStandIn s, String orderId) {
        List<String> done = list(s, DELIVERED);
        synchronized (done) {
            if (done.contains(orderId)) {
                return false;
            }
            done.add(orderId);
            return true;
        }
    }

    /**
     * The game's catalogue for a pay method: four in-app cards, a repayable card and a subscription,
     * their ids made from the game id, their standard prices by tier.
     */
    static JSONObject cardList(String gameId, String payMethod) throws Exception {
        int base = (Math.floorMod(gameId.hashCode(), 900) + 100) * 100;
        JSONArray cards = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            int category = i == 5 ? 11 : 1;
            cards.put(card(base + i, (category == 11 ? "Repay pack " : "Gem pack ") + i, category, 1, i));
        }
        JSONArray subs = new JSONArray().put(card(base + 50, "Monthly card", 2, 2, 5));
        return new JSONObject().put("card_list", cards.toString()).put("sub_card_list", subs.toString())
                .put("pay_method", payMethod);
    }

    static JSONObject card(int id, String title, int category, int itemType, int tier) throws Exception {
        double usd = tier - 0.01;
        JSONObject priceCfg = new JSONObject().put("USD", usd).put("EUR", Math.round(usd * 92) / 100.0);
        return new JSONObject().put("id", id).put("title", title).put("category", category).put("item_type", itemType)
                .put("price_usd", String.valueOf(usd)).put("price_cfg", priceCfg);
    }

    /**
     * Limits of a user: a quota check (type 11) when the request carries a quota, limited once the
     * standard USD prices of the user's delivered items reach it; user (10) and device (20) limits
     * are off.
     */
    static JSONArray userLimits(BackendStandIn s, BackendStandIn.Request req) throws Exception {
        JSONArray limits = new JSONArray()
                .put(new JSONObject().put("type", 10).put("limit", false).put("message", ""))
                .put(new JSONObject().put("type", 20).put("limit", false).put("message", ""));
        String pcq = req.params.get("anti_addiction_pcq");
        if (pcq != null) {
            String user = req.param("user_id", "");
            double spent = 0;
            for (String entry : list(s, SPENT)) {
                if (entry.startsWith(user + ":")) {
                    int tier = Math.floorMod(Integer.parseInt(entry.substring(user.length() + 1)), 100);
                    spent += (tier == 50 ? 5 : tier) - 0.01;
                }
            }
            boolean limited = spent >= Double.parseDouble(pcq);
            limits.put(new JSONObject().put("type", 11).put("limit", limited)
                    .put("message", limited ? String.format(Locale.US, "Spent %.2f of %s", spent, pcq) : ""));
        }
        return limits;
    }

    /** Which quotas the request sets; nothing is spent on a token the gateway has no orders for. */
    static JSONObject antiAddiction(BackendStandIn.Request req) throws Exception {
        double daily = Double.parseDouble(req.param("daily_quota", "0"));
        double monthly = Double.parseDouble(req.param("monthly_quota", "0"));
        return new JSONObject()
                .put("restriction", new JSONObject().put("single", req.params.containsKey("single_quota"))
                        .put("daily", daily > 0).put("monthly", monthly > 0))
                .put("used_quota", new JSONObject().put("daily", 0.0).put("monthly", 0.0))
                .put("remaining_quota", new JSONObject().put("daily", daily).put("monthly", monthly));
    }

    /** Google Play / Huawei receipt: taken when the signed data is a paid purchase. */
    static String notifyPurchase(BackendStandIn s, BackendStandIn.Request req) throws Exception {
        String signed = field(req, "signed_data", "");
        if (signed.isEmpty() || field(req, "signature", "").isEmpty()) {
            return error(120402, "missing receipt");
        }
        JSONObject purchase = new JSONObject(signed);
        int state = purchase.optInt("purchaseState", -1);
        boolean paid = "huawei".equals(req.param("payment_type", "")) ? state == 0 : state == 1;
        if (!paid) {
            return error(120403, "purchase is not paid");
        }
        String orderId = purchase.optString("orderId");
        if (delivered(s, orderId)) {
            list(s, SPENT).add(req.param("user_id", "") + ":" + purchase.optString("productId",
                    purchase.optJSONArray("productIds") == null ? "0" : purchase.getJSONArray("productIds").optString(0)));
        }
        return ok(new JSONObject().put("order_id", orderId).put("user_id", req.param("user_id", ""))
                .put("game_id", req.param("game_id", "")).put("payload", field(req, "payload", "")));
    }

    static boolean subscribed(BackendStandIn s, String userId, String itemId) {
        return map(s, SUBSCRIPTIONS).containsValue(userId + "/" + itemId);
    }

    /** First notice of a subscription's transaction is taken; a repeat answers 120413. */
    static String notifySubscription(BackendStandIn s, BackendStandIn.Request req) throws Exception {
        String tx = req.param("transaction_id", "");
        String productId = "";
        try {
            JSONObject signed = new JSONObject(field(req, "signed_data", "{}"));
            productId = signed.optString("productId", signed.optJSONArray("productIds") == null ? ""
                    : signed.getJSONArray("productIds").optString(0));
        } catch (Exception ignored) {
            // a receipt that isn't JSON names no product
        }
        if (map(s, SUBSCRIPTIONS).putIfAbsent(tx, req.param("user_id", "") + "/" + productId) != null) {
            return error(120413, "subscription already notified");
        }
        return ok(new JSONObject().put("u_id", req.param("user_id", "")));
    }

    /** The user's subscription of the product, if notified: renews monthly from now. */
    static JSONObject checkSubscription(BackendStandIn s, BackendStandIn.Request req) throws Exception {
        String key = req.param("user_id", "") + "/" + req.param("product_id", "");
        for (Map.Entry<String, String> e : map(s, SUBSCRIPTIONS).entrySet()) {
            if (e.getValue().equals(key)) {
                return new JSONObject().put("changeable", true).put("promotion_tag", e.getKey())
                        .put("promotion_token", Integer.toHexString(e.getKey().hashCode()))
                        .put("linked_product_id", req.param("product_id", ""))
                        .put("expires_at", System.currentTimeMillis() + 30L * 24 * 3600 * 1000)
                        .put("payload", field(req, "payload", "{}"));
            }
        }
        return new JSONObject();
    }
}
