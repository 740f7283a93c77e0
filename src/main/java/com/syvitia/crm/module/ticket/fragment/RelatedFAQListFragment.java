/*
 * Shows the FAQs whose ids arrive in the fragment arguments as a list, and opens the detail screen
 * for the one the user taps. onCreateView builds the list once and calls loadRelatedFaqs, which
 * sends a separate request for each id. Each reply is added to the shared faqList on the UI
 * thread, and the adapter is then refreshed. Tapping the empty view runs the load again, and item
 * clicks map list positions back to faqList indexes.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.adapter.FAQListAdapter;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.callback.FAQInfoCallback;
import com.syvitia.crm.module.IGGContainerActivity;
import com.garbelix.sdk.error.GPCException;

import java.util.ArrayList;

public class RelatedFAQListFragment extends IGGBaseMenuFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String relatedFaqIdsKey = "related_faq_ids";

    private View contentView = null;
    private int[] relatedFaqIds;

    protected ProgressBar loadingProgress;
    protected TextView emptyView;
    protected PullToRefreshListView pullToRefreshListView;
    protected ListView listView;
    private FAQListAdapter adapter;
    /**
     * Created in onCreate before onCreateView hands it to the adapter, so the adapter reads the
     * same list that the load replies append to.
     */
    private ArrayList<FAQListAdapter.ListItem> faqList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faqList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated
        if (contentView != null) {
            return contentView;
        }
        contentView = inflater.inflate(R.layout.fragment_faq_general_list, container, false);
        loadingProgress = contentView.findViewById(R.id.pb_load_faq_common_list);
        emptyView = contentView.findViewById(R.id.tv_empty);
        pullToRefreshListView = contentView.findViewById(R.id.ptrlv_faq_common_list);

        emptyView.setOnClickListener(this);

        // Pull-to-refresh is switched off, and the widget is used only for its inner ListView.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);

        adapter = new FAQListAdapter(getContainerActivity(), faqList);
        listView.setAdapter(adapter);

        loadRelatedFaqs();

        return contentView;
    }

    @Override
    public View getMenuView() {
        return null;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.related_faq);
    }

    @Override
    public void onClick(View view) {
        loadRelatedFaqs();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter lsAdapter = parent.getAdapter();
        if (lsAdapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter hlvAdapter = (HeaderViewListAdapter) lsAdapter;
            if (!hlvAdapter.isEmpty()) {
                // The wrapped list may hold header and footer rows, so the tapped position is
                // shifted by the header count and kept only if it lands on a data row. With one
                // header and two data rows, getCount is 3: taps at 1 and 2 become indexes 0 and 1,
                // and a tap on the header gives -1 and is ignored.
                position = position - hlvAdapter.getHeadersCount();
                if (position >= 0 && (position < hlvAdapter.getCount() - hlvAdapter.getHeadersCount() - hlvAdapter.getFootersCount())) {
                    openFaqAt(parent, view, position);
                }
            }
        } else {
            openFaqAt(parent, view, position);
        }
    }

    private void showFaqDetail(int pos) {
        // The cast holds because loadFaq adds only FAQInfo objects to faqList.
        FAQInfo info = (FAQInfo) faqList.get(pos);
        Bundle bundle = new Bundle();
        bundle.putSerializable("faq_info", info);
        IGGContainerActivity.Navigator.getInstance().openFaqDetail(this, bundle);
    }

    private void openFaqAt(AdapterView<?> parent, View view, int pos) {
        showFaqDetail(pos);
    }

    private void loadRelatedFaqs() {
        // The ids are read again from the arguments on every call, so a retry from the empty view
        // asks for the same set. With null or an empty array nothing is requested and the spinner
        // is left as it was.
        relatedFaqIds = getArguments().getIntArray(relatedFaqIdsKey);
        if (relatedFaqIds != null && relatedFaqIds.length > 0) {
            loadingProgress.setVisibility(View.VISIBLE);
            for (int i = 0; i < relatedFaqIds.length; i++) {
                // One request goes out per id, and every reply, success or failure, runs this
                // Runnable. The spinner is hidden by whichever reply comes first, and later
                // replies only refresh the list; items appear in the order replies arrive, not in
                // id order.
                loadFaq(relatedFaqIds[i], new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void loadFaq(int id, Runnable onloaded) {
        DataManager.getInstance().getFAQModel().loadFaqInfo(id, new FAQInfoCallback() {
            @Override
            public void onLoaded(GPCException igge, FAQInfo faqInfo) {
                // A reply with no FAQInfo still runs onloaded so the spinner is hidden.
                // The list is changed and the adapter notified together on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (faqInfo != null) {
                            faqList.add(faqInfo);
                        }
                        onloaded.run();
                    }
                });
            }

            @Override
            public void onFailed(GPCException igge, Exception e) {
                // A failure adds nothing to the list but still runs onloaded on the UI thread.
                runOnUiThread(onloaded);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This screen offers no menu view, because getMenuView returns null.
        getContainerActivity().setMenuState(false);
    }

}
