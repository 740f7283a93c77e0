package com.syvitia.crm.ext.tracking;

import com.syvitia.crm.common.utils.IGGLogUtils;

/**
 * Support-module usage events, written to the module's log.
 */
public class EventTracker {
    public static final String EVENT_CREATE_TICKET = "crm_create_ticket";

    public static void trackCreateTicket() {
        // The event is only logged, with a timestamp in epoch milliseconds.
        IGGLogUtils.printInfo("EventTracker", "event:" + EVENT_CREATE_TICKET + " at " + System.currentTimeMillis());
    }
}
