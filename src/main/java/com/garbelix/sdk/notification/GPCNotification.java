/*
 * Immutable notification holding a name and up to two payload objects, all set once in the
 * constructor.
 */
package com.garbelix.sdk.notification;

/**
 * A named event posted through GPCNotificationCenter, with up to two objects.
 */
public class GPCNotification {
    private final String name;
    private final Object object;
    private final Object object2;

    /**
     * The shorter constructors delegate to the full one and leave the missing objects null.
     */
    public GPCNotification(String name) {
        this(name, null, null);
    }

    public GPCNotification(String name, Object object) {
        this(name, object, null);
    }

    public GPCNotification(String name, Object object, Object object2) {
        this.name = name;
        this.object = object;
        this.object2 = object2;
    }

    public String getName() {
        return name;
    }

    /**
     * May be null when the notification was posted with fewer objects.
     */
    public Object getObject() {
        return object;
    }

    public Object getObject2() {
        return object2;
    }
}
