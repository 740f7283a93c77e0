/*
 * Receives the outcome of a ticket form request: its field items or the failure.
 */
package com.syvitia.crm.model.ticket.callback;

import com.syvitia.crm.model.ticket.bean.FormItem;

import java.util.ArrayList;

public interface FormCallback {
    void onForm(ArrayList<FormItem> items);

    void onFailed(Exception e);
}
