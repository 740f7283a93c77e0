/*
 * Requests ticket lists, the ticket form and repayment info through DataManager.request. The list
 * and form calls put server errors and failures into one onFailed, with the server code as the
 * exception message. requestRepaymentInfo keeps three outcomes: onRepaymentInfo with the exception
 * for success or a server error, and onError for failures. Every callback runs on the main thread.
 */
package com.syvitia.crm.model.ticket;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.message.bean.Ticket;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.crm.model.ticket.callback.FormCallback;
import com.syvitia.crm.model.ticket.callback.RepaymentInfoCallback;
import com.syvitia.crm.model.ticket.callback.TicketsCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tickets, the ticket form and repayments.
 */
public class TicketModel {

    /**
     * The filter is sent as the "filter" parameter, next to the player's ids.
     */
    public void requestTickets(String filter, final TicketsCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("filter", filter);
        DataManager.request("/crm/ticket/list", params, new DataManager.Reply() {
            @Override
            public void onData(JSONObject data) {
                ArrayList<Ticket> tickets = new ArrayList<>();
                JSONArray list = data.optJSONArray("tickets");
                // A missing "tickets" array gives an empty list; each entry becomes a Ticket, and
                // a non-object entry throws and ends in onFailed.
                for (int i = 0; list != null && i < list.length(); i++) {
                    tickets.add(Ticket.fromJson(list.optJSONObject(i)));
                }
                callback.onTickets(tickets);
            }

            @Override
            public void onError(GPCException exception) {
                // The server's error code becomes the exception message.
                callback.onFailed(new Exception(exception.getCode()));
            }

            @Override
            public void onFailure(GPCException exception, Exception e) {
                callback.onFailed(e);
            }
        });
    }

    public void requestTicketForm(final FormCallback callback) {
        DataManager.request("/crm/ticket/form", new HashMap<String, String>(), new DataManager.Reply() {
            @Override
            public void onData(JSONObject data) {
                ArrayList<FormItem> items = new ArrayList<>();
                // The form's fields come from the "items" array, in server order; a missing array
                // gives an empty form.
                JSONArray list = data.optJSONArray("items");
                for (int i = 0; list != null && i < list.length(); i++) {
                    items.add(FormItem.fromJson(list.optJSONObject(i)));
                }
                callback.onForm(items);
            }

            @Override
            public void onError(GPCException exception) {
                callback.onFailed(new Exception(exception.getCode()));
            }

            @Override
            public void onFailure(GPCException exception, Exception e) {
                callback.onFailed(e);
            }
        });
    }

    public void requestRepaymentInfo(int rmid, final RepaymentInfoCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // rmid is sent as its decimal string.
        params.put("rmid", String.valueOf(rmid));
        DataManager.request("/crm/ticket/repayment", params, new DataManager.Reply() {
            @Override
            public void onData(JSONObject data) {
                // Success is signalled by noneException, so callers check the exception the same
                // way as for a server error.
                callback.onRepaymentInfo(GPCException.noneException(), RepaymentInfo.fromJson(data));
            }

            @Override
            public void onError(GPCException exception) {
                // On a server error the info is null.
                callback.onRepaymentInfo(exception, null);
            }

            @Override
            public void onFailure(GPCException exception, Exception e) {
                // Also reached when the body does not parse, or when an earlier callback threw.
                callback.onError(exception, e);
            }
        });
    }
}
