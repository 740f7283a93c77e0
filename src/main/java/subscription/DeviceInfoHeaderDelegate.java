package subscription;

import android.text.TextUtils;

import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * Base of the store clients that need their set-up run before use (the flow/purchase helpers test
 * for it), and the source of the obfuscated ids a store purchase carries back.
 */
public abstract class DeviceInfoHeaderDelegate implements IGPCPaymentClient {

    public static final String TAG = "DeviceInfoHeaderDelegate";

    public static class ObfuscatedIds {
        public final String accountId;
        public final String profileId;

        public ObfuscatedIds(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }
    }

    /**
     * From the gateway payload (JSON): the account id is the payload's user id, the profile id the
     * promotion token or else the character id. Null when the payload is not such JSON.
     */
    public static ObfuscatedIds buildObfuscatedIds(String payload, String promotionToken) {
        // A null or empty payload gives null, not empty ids.
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            // A non-empty promotion token wins over cha_id. A missing u_id or cha_id becomes "",
            // not null. E.g. {"u_id":"9","cha_id":"c1"} with no token gives ("9","c1").
            String profile = TextUtils.isEmpty(promotionToken) ? json.optString("cha_id", "") : promotionToken;
            return new ObfuscatedIds(json.optString("u_id", ""), profile);
        } catch (Exception e) {
            LogUtils.e(TAG, "payload is not JSON", e);
            return null;
        }
    }
}
