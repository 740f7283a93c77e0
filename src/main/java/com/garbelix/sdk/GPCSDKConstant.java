package com.garbelix.sdk;

/**
 * The SDK's enumerations.
 */
public class GPCSDKConstant {

    public enum GPCLoginType {
        NONE("none"),
        GUEST("guest"),
        GPC_ACCOUNT("gpcaccount"),
        FACEBOOK("facebook");

        private final String typeName;

        GPCLoginType(String typeName) {
            this.typeName = typeName;
        }

        /** The type named by the server's token type; NONE for an unknown name. */
        public static GPCLoginType getInstanceFromTypeName(String name) {
            for (GPCLoginType type : values()) {
                // Case is ignored, so "Facebook" maps to FACEBOOK; a null or unknown name matches
                // nothing and gives NONE.
                if (type.typeName.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }

        /**
         * This lowercase name is what getInstanceFromTypeName reads back, and what
         * GPCSessionManager stores as login_type.
         */
        public static String getLoginTypeValue(GPCLoginType type) {
            return type.typeName;
        }
    }

    public enum PaymentType {
        GOOGLE_PLAY("GooglePlay"),
        HUAWEI("Huawei"),
        SAMSUNG("Samsung"),
        AMAZON("Amazon");

        /**
         * getName() returns this field ("GooglePlay"), while Enum.name() still returns the
         * constant ("GOOGLE_PLAY"); the two differ.
         */
        private final String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum GPCAppConfigContentFormat {
        DEFAULT
    }

    /** Where an app config is fetched from. */
    public enum CDNType {
        STATIC_ADDRESS, DYNAMIC_ADDRESS, SND_ADDRESS
    }

    public enum GPCTranslationType {
        NORMAL, NAME
    }

    public enum OrderType {
        NORMAL, FRAUD_REPAY
    }

    /** Who handles a push message in the app. */
    public enum PushMessageBusinessType {
        SDK, TSNative
    }
}
