package com.syvitia.crm.model.message.bean;

import com.syvitia.crm.common.component.adapter.FAQListAdapter;

import org.json.JSONObject;

/**
 * A ticket's state as the support server reports it; confirmState tells whether the player rated
 * the answer (0/1 not yet, 2 done).
 */
public class Ticket implements FAQListAdapter.ListItem {
    private String id;
    private String title;
    private String state;
    private int confirmState;

    public static Ticket fromJson(JSONObject json) {
        Ticket ticket = new Ticket();
        ticket.id = json.optString("id");
        ticket.title = json.optString("title");
        ticket.state = json.optString("state");
        // An absent confirm_state reads as 0, which counts as not yet rated.
        ticket.confirmState = json.optInt("confirm_state");
        return ticket;
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public int getConfirmState() {
        return confirmState;
    }

    @Override
    public String getItemTitle() {
        // Row text joins the title and the state; for example, title Refund and state closed give
        // "Refund (closed)".
        return title + " (" + state + ")";
    }
}
