/*
 * Holds one FAQ's id, title and content as parsed from a server object, and uses the title as its
 * list row. It is Serializable, so it can go into a Bundle or an Intent extra.
 */
package com.syvitia.crm.model.faq.bean;

import com.syvitia.crm.common.component.adapter.FAQListAdapter;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One FAQ: its question and answer.
 */
public class FAQInfo implements Serializable, FAQListAdapter.ListItem {
    private int id;
    private String title;
    private String content;

    public static FAQInfo fromJson(JSONObject json) {
        FAQInfo info = new FAQInfo();
        // Missing keys read as 0 or an empty string, and a null object throws.
        info.id = json.optInt("id");
        info.title = json.optString("title");
        info.content = json.optString("content");
        return info;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getItemTitle() {
        return title;
    }
}
