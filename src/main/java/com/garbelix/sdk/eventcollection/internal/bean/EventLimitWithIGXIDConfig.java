package com.garbelix.sdk.eventcollection.internal.bean;

import java.util.List;

/** The switch for the listed players only. */
public class EventLimitWithIGXIDConfig extends EventLimitConfig {

    /**
     * May be null. It lists the user ids that this switch applies to.
     */
    public List<String> userIds;
}
