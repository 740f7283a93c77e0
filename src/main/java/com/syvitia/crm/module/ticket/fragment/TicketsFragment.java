/*
 * Shows the player's tickets for one filter in the shared pull-to-refresh list, and a pull from
 * either end reloads the whole list. The adapter wraps the tickets field, so each successful load
 * clears and refills that same list in place before updateViews.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.syvitia.crm.common.component.adapter.FAQListAdapter;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.message.bean.Ticket;
import com.syvitia.crm.model.ticket.callback.TicketsCallback;
import com.syvitia.crm.module.faq.FAQListBaseFragment;

import java.util.ArrayList;

/**
 * One tab of the ticket list: the player's tickets for the filter in the arguments
 * ("ticket_filter"); loads at once unless "intent_boolean_lazyLoad" defers it to the first resume.
 */
public class TicketsFragment extends FAQListBaseFragment {
    private final ArrayList<Ticket> tickets = new ArrayList<>();
    /**
     * Set at the start of every load. It outlives the view, so a lazy tab doesn't load again when
     * its view is rebuilt, while a non-lazy tab does.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setAdapter(new FAQListAdapter(getContext(), tickets));
        // A missing key counts as true, so by default the load waits for onResume.
        if (!getArguments().getBoolean("intent_boolean_lazyLoad", true)) {
            refreshData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            refreshData();
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Set before the request returns, so a resume during the request doesn't start a second
        // one.
        loaded = true;
        DataManager.getInstance().getTicketModel().requestTickets(getArguments().getString("ticket_filter"), new TicketsCallback() {
            @Override
            public void onTickets(final ArrayList<Ticket> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tickets.clear();
                        tickets.addAll(result);
                        updateViews();
                        refreshListView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailed(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load keeps the tickets already shown and only stops the pull
                        // indicator.
                        refreshListView.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Taps on tickets do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
    }

    @Override
    public String getTitle() {
        // The filter string is also the tab's title.
        return getArguments().getString("ticket_filter");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }
}
