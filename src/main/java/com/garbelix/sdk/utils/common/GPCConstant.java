package com.garbelix.sdk.utils.common;

public class GPCConstant {

    /** Field names that older SDK versions wrote. */
    public static class DEPRECATED_FIELD {
        /** The user id's former name in stored purchase records. */
        public static String getP6() {
            // Readers of old stored purchase records look the user id up under this key.
            return "user_id";
        }
    }
}
