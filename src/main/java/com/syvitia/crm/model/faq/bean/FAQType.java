/*
 * A FAQ category parsed from a server object: its id, its parent's id, and a name that is also its
 * list row title.
 */
package com.syvitia.crm.model.faq.bean;

import com.syvitia.crm.common.component.adapter.FAQListAdapter;

import org.json.JSONObject;

/**
 * A FAQ category; sub-categories name their parent.
 */
public class FAQType implements FAQListAdapter.ListItem {
    private int id;
    private int parentId;
    private String name;

    public static FAQType fromJson(JSONObject json) {
        FAQType type = new FAQType();
        type.id = json.optInt("id");
        // An absent parent_id reads as 0.
        type.parentId = json.optInt("parent_id");
        type.name = json.optString("name");
        return type;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getItemTitle() {
        return name;
    }

    @Override
    public String toString() {
        // Used in log lines, e.g. id 3 named Billing prints FAQType{3, Billing}.
        return "FAQType{" + id + ", " + name + "}";
    }
}
