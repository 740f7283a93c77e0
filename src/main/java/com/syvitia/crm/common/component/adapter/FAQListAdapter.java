/*
 * Adapts a list of ListItem objects to a ListView as one built-in single-line row per item, which
 * shows getItemTitle(). The adapter keeps the caller's list itself, not a copy, so the owner edits
 * that list and calls notifyDataSetChanged.
 */
package com.syvitia.crm.common.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One text row per item (FAQ categories, FAQs, tickets); it shows the list it was given, so
 * changes to that list show after notifyDataSetChanged.
 */
public class FAQListAdapter extends BaseAdapter {

    /**
     * The one value a row needs; FAQInfo, FAQType and Ticket implement it.
     */
    public interface ListItem {
        String getItemTitle();
    }

    private final Context context;
    private final ArrayList<? extends ListItem> items;

    public FAQListAdapter(Context context, ArrayList<? extends ListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root view of simple_list_item_1 is a TextView, which the cast below relies on; a
            // recycled row is reused as it is.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).getItemTitle());
        return convertView;
    }
}
