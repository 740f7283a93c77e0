/*
 * Holds one ticket-form field parsed from the server's JSON by fromJson, which reads every key
 * leniently: a missing string key becomes an empty string and a missing filter or options array
 * becomes null. Nothing changes the fields after construction.
 */
package com.syvitia.crm.model.ticket.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One field of the ticket form: its type (text, textarea, hidden, datetime, select, file), title,
 * tips, filters and options.
 */
public class FormItem {
    private String id;
    private String type;
    private String title;
    private String tips;
    /**
     * Null when the JSON has no filter array; the array is stored and returned as given, not
     * copied, and options works the same way.
     */
    private String[] filter;
    private String[] options;

    public FormItem(String id, String type, String title, String tips, String[] filter, String[] options) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.tips = tips;
        this.filter = filter;
        this.options = options;
    }

    public static FormItem fromJson(JSONObject json) {
        return new FormItem(json.optString("id"), json.optString("type"), json.optString("title"),
                json.optString("tips"), strings(json.optJSONArray("filter")), strings(json.optJSONArray("options")));
    }

    /**
     * Returns null, not an empty array, for a missing array, so callers of getFilter and
     * getOptions must check; each element is turned into a string by optString.
     */
    private static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public String[] getFilter() {
        return filter;
    }

    public String[] getOptions() {
        return options;
    }
}
