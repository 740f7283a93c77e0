/*
 * Adapts a list of repayment orders for a list or grid, each shown as one text cell. Paid orders
 * are disabled through isEnabled, so the list delivers no taps for them. The list is held by
 * reference, so an order marked paid shows the change after notifyDataSetChanged.
 */
package com.syvitia.crm.module.ticket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.model.ticket.bean.Order;

import java.util.List;

/**
 * One cell per repayment order: its price and currency, or "Paid" once paid (greyed and not
 * tappable).
 */
public class OrderAdapter extends BaseAdapter {
    private final Context context;
    private final List<Order> orders;
    private final String currency;

    public OrderAdapter(Context context, List<Order> orders, String currency) {
        this.context = context;
        this.orders = orders;
        this.currency = currency;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows a position, not an order, when the list
        // changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !orders.get(position).isPay();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still carries the last order's text and background, which is why both
        // branches set both.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 24, 8, 24);
        Order order = orders.get(position);
        if (order.isPay()) {
            cell.setText(R.string.crm_paid);
            cell.setBackgroundColor(Color.LTGRAY);
        } else {
            // An unpaid order must have a pay item. Its price goes through the sum format string
            // in the device's default locale, and then a space and the currency are appended.
            cell.setText(String.format(context.getString(R.string.sum), order.getPayItem().getPrice()) + " " + currency);
            cell.setBackgroundColor(Color.rgb(0xf8, 0xe7, 0x1c));
        }
        cell.setTextColor(Color.BLACK);
        return cell;
    }
}
