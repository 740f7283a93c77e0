package com.garbelix.sdk.utils.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a service be replaced by a spy (tests): the factories hand out the spy when one is set.
 */
public class ModuleBaseFactory {
    /**
     * Guarded by the class lock: every access goes through the synchronized methods.
     */
    private static final Map<Class<?>, Object> SPIES = new HashMap<>();

    /**
     * A null spy removes the entry, so the factories go back to the real service.
     */
    public static synchronized <T> void setSpyObject(Class<T> type, T spy) {
        if (spy == null) {
            SPIES.remove(type);
        } else {
            SPIES.put(type, spy);
        }
    }

    /** The spy set for the type, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getSpyObject(Class<T> type) {
        // The cast holds because setSpyObject only stores a T under Class<T>.
        return (T) SPIES.get(type);
    }
}
