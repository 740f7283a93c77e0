package com.syvitia.crm.ext.message;

/**
 * Kinds of CRM push messages, as the payload's "type" names them.
 */
public enum IGGMessageType {
    SUPPORT("support");

    private final String value;

    IGGMessageType(String value) {
        this.value = value;
    }

    public static IGGMessageType from(String value) {
        for (IGGMessageType type : values()) {
            // A null value matches no type.
            if (type.value.equals(value)) {
                return type;
            }
        }
        // Null for an unknown or missing type; dispatch then finds no listeners.
        return null;
    }
}
