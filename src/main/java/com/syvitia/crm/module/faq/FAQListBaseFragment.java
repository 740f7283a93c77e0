/*
 * Gives list screens a shared pull-to-refresh layout: onCreateView inflates it, enables pulling
 * from both ends and routes both the pulls and the row taps back into the subclass. Subclasses put
 * an adapter on listView, implement the two refresh callbacks and onItemClick, and call
 * updateViews after changing the adapter's data.
 */
package com.syvitia.crm.module.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;

/**
 * A pull-to-refresh list screen; subclasses fill the list and handle taps on its rows.
 */
public abstract class FAQListBaseFragment extends IGGBaseMenuFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    protected PullToRefreshListView refreshListView;
    protected ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq_general_list, container, false);
        refreshListView = view.findViewById(R.id.ptrlv_faq_common_list);
        // BOTH makes a pull down and a pull up each call the listener, so subclasses must
        // implement both onPullDownToRefresh and onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        // The inner ListView is the one that takes the adapter and the row taps.
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FAQListBaseFragment.this.onItemClick(parent, v, position);
            }
        });
        return view;
    }

    public abstract void onItemClick(AdapterView<?> parent, View view, int position);

    /** Reloads what the list shows; subclasses that reload call this first. */
    public void refreshData() {
    }

    /** Shows the list's current data. */
    public void updateViews() {
        // Does nothing before onCreateView has run or when the adapter isn't a BaseAdapter.
        if (listView != null && listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public View getMenuView() {
        return null;
    }
}
