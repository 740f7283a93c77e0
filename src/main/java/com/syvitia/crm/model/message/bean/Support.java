package com.syvitia.crm.model.message.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The support side of the player's message state: the tickets and their states.
 */
public class Support {
    private final ArrayList<Ticket> tickets = new ArrayList<>();

    public static Support fromJson(JSONObject json) {
        Support support = new Support();
        JSONArray list = json.optJSONArray("tickets");
        // A missing tickets array leaves the list empty; otherwise the order follows the server's
        // array.
        for (int i = 0; list != null && i < list.length(); i++) {
            support.tickets.add(Ticket.fromJson(list.optJSONObject(i)));
        }
        return support;
    }

    /**
     * Returns the held list, not a copy.
     */
    public ArrayList<Ticket> getTickets() {
        return tickets;
    }
}
