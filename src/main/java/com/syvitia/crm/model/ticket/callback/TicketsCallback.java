/*
 * Receives the outcome of a ticket list request: the tickets or the failure.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.message.bean.Ticket;

import java.util.ArrayList;

public interface TicketsCallback {
    void onTickets(ArrayList<Ticket> tickets);

    void onFailed(Exception e);
}
