/*
 * Parses the repayment state from JSON into the unpaid amount and a list of pay items, read only
 * from paylist.android. fromJson always sets a Paylist with its list, which is empty when paylist
 * or android is missing; a missing unpay becomes NaN.
 */
package com.syvitia.crm.model.ticket.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What a repayment still needs: the unpaid amount and the pay items per platform.
 */
public class RepaymentInfo {
    private float unpay;
    private Paylist paylist;

    public static class Paylist {
        private final List<PayItem> android = new ArrayList<>();

        public List<PayItem> getAndroid() {
            return android;
        }
    }

    public static RepaymentInfo fromJson(JSONObject json) {
        RepaymentInfo info = new RepaymentInfo();
        info.unpay = (float) json.optDouble("unpay");
        info.paylist = new Paylist();
        JSONObject paylist = json.optJSONObject("paylist");
        JSONArray android = paylist == null ? null : paylist.optJSONArray("android");
        // Each element must be a JSON object, because PayItem.fromJson reads from it directly.
        for (int i = 0; android != null && i < android.length(); i++) {
            info.paylist.android.add(PayItem.fromJson(android.optJSONObject(i)));
        }
        return info;
    }

    public float getUnpay() {
        return unpay;
    }

    public Paylist getPaylist() {
        return paylist;
    }
}
