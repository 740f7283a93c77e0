/*
 * Parses one pay item from JSON; a missing id becomes an empty string, and a missing or
 * non-numeric price becomes NaN, which is what optDouble returns.
 */
package com.syvitia.crm.model.ticket.bean;

import org.json.JSONObject;

/**
 * A store item that pays part of a repayment.
 */
public class PayItem {
    private String id;
    private float price;

    public static PayItem fromJson(JSONObject json) {
        PayItem item = new PayItem();
        item.id = json.optString("id");
        item.price = (float) json.optDouble("price");
        return item;
    }

    public String getId() {
        return id;
    }

    public float getPrice() {
        return price;
    }
}
