/*
 * Shows one level of FAQ categories under the parent id taken from the fragment arguments,
 * fetching them from the FAQ model on every resume into a list that backs the adapter. Tapping an
 * item opens another instance of this fragment with that item's id and name, so the user drills
 * down one level per screen. The arguments must hold the parent id and the category name, and the
 * title is read from them. Pull gestures in either direction only update the timestamp label and
 * end the refresh animation.
 */
package com.syvitia.crm.module.faq.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.syvitia.crm.common.component.adapter.FAQListAdapter;
import com.syvitia.crm.common.component.adapter.FAQListAdapter.ListItem;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.callback.FAQCategoriesCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.FAQListBaseFragment;
import com.garbelix.sdk.error.GPCException;

import java.util.ArrayList;

public class FAQSubTypesFragment extends FAQListBaseFragment {
    /**
     * Backing list handed to the adapter; it is changed in place, so the adapter sees new items
     * after notifyDataSetChanged.
     */
    private ArrayList<ListItem> subTypes;

    private FAQListAdapter subTypesAdapter;

    private View rootView;

    public final static String PARENT_ID_KEY = "parent_id";

    public final static String CATEGORY_NAME_KEY = "categoryname";

    public FAQSubTypesFragment() {

    }

    ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept, so when the fragment comes back from the back stack the
        // same view, list and adapter are reused instead of rebuilt.
        if (rootView != null) {
            return rootView;
        }
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        subTypes = new ArrayList<ListItem>();
        subTypesAdapter = new FAQListAdapter(getContainerActivity(),
                subTypes);
        // listView belongs to the view created by super.onCreateView, so this must run after that
        // call.
        listView.setAdapter(subTypesAdapter);
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        handleItemClick(parent, position);
    }

    private void requestCategories() {
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 when the key is absent, so a missing argument requests
        // categories for parent 0.
        int parent_id = bundle.getInt(PARENT_ID_KEY);

        DataManager.getInstance().getFAQModel().requestFAQCategories(parent_id, new FAQCategoriesCallback() {
            @Override
            public void onError(GPCException exception, Exception e) {

            }

            @Override
            public void onCategories(GPCException exception, final ArrayList<FAQType> faqTypes) {
                IGGLogUtils.printInfo("requestFAQCategories result:" + faqTypes);
                if (faqTypes != null) {
                    // The callback may arrive off the main thread, so the list is updated and the
                    // adapter is notified on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replaced, not appended: onResume requests them again on every return.
                            subTypes.clear();
                            subTypes.addAll(faqTypes);
                            subTypesAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        getContainerActivity().setMenuState(false);
        // Runs after onCreateView has created the list and adapter that the callback writes into.
        requestCategories();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        updateViews();
    }


    private void handleItemClick(AdapterView<?> parent, int position) {
        // The cast holds because the list is only ever filled from FAQType results.
        FAQType type = (FAQType) subTypes.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt(PARENT_ID_KEY, type.getId());
        bundle.putString(CATEGORY_NAME_KEY, type.getName());
        // Opens the same screen one level deeper: the tapped item's id becomes the next parent id
        // and its name becomes the next title.
        IGGContainerActivity.Navigator.getInstance().openFaqSubTypes(this, bundle);
    }


    @Override
    public String getTitle() {
        Bundle bundle = getArguments();
        String categoryName = (String) bundle.get(CATEGORY_NAME_KEY);
        IGGLogUtils.printInfo("FAQSubTypesFragment->categoryname:" + categoryName);
        return categoryName;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        IGGLogUtils.printInfo("FAQSubTypesFragment->PullDownToRefresh");
        completeRefresh(refreshView);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        IGGLogUtils.printInfo("FAQSubTypesFragment->PullUpToRefresh");
        completeRefresh(refreshView);
    }

    /**
     * Stamps the pull-to-refresh header with the current date and time, then ends the refresh
     * after 4000 ms; no data is requested, and the adapter is only notified again.
     */
    private void completeRefresh(PullToRefreshBase<ListView> refreshView) {

        String label = DateUtils.formatDateTime(getContainerActivity(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy()
                .setLastUpdatedLabel(label);

        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.onRefreshComplete();
                subTypesAdapter.notifyDataSetChanged();
            }
        }, 4000);
    }
}
