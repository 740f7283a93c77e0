/*
 * Hosts three ticket lists (unresolved, pending evaluation and resolved) in a tabbed ViewPager,
 * and marks tabs with a badge when resolved tickets arrive. onCreateView builds the tabs and calls
 * loadSupportState; once the state reply or a failure comes back, it subscribes to support
 * messages. Both the loaded state and each pushed message feed updateBadges. badgeFlags is shared
 * by updateBadges, the page-change listener and the tab views: flags are set from incoming
 * tickets, cleared when the user opens that tab, and read when the indicator redraws. onDestroy
 * sets destroyed and unsubscribes, so a state reply that arrives late does not subscribe again.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvitia.crm.IGGMessageManager;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.common.component.view.NewTipTextView;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.tracking.EventTracker;
import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.message.callback.StateCallback;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.crm.model.message.bean.Ticket;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;

public class TicketQuestionListFragment extends IGGBaseMenuFragment
        implements View.OnClickListener, IndicatorViewPager.OnIndicatorPageChangeListener {

    /**
     * Indexed by tab position, so there must be one title for each element of badgeFlags, which
     * sets the tab count.
     */
    private static final int[] tabTitles = {
            R.string.unresolved_problem,
            R.string.pending_evaluation_problem,
            R.string.resolved_problem
    };

    private LayoutInflater inflater;
    private IndicatorViewPager indicatorViewPager;
    private View menuView;
    private ImageButton createButton;
    private View rootView = null;
    private ViewPager viewPager;
    private ScrollIndicatorView indicatorView;
    private TicketPagerAdapter pagerAdapter;
    /**
     * Created in onCreate on the main thread, so work posted to it runs on the main looper.
     */
    private Handler handler;
    private IGGMessageManager.IGGCRMMessageListener messageListener;
    /**
     * One flag per tab; only indexes 1 and 2 are ever set or cleared here, so the unresolved tab
     * shows no badge.
     */
    private boolean[] badgeFlags = {false, false, false};
    /**
     * Index of the selected tab, which getViewForTab uses to draw that title in bold.
     */
    private int current = 0;
    /**
     * Set in onDestroy and checked by the state callbacks, which may return after the fragment is
     * gone.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_faq_my_question_list, container, false);

        this.inflater = inflater;

        viewPager = rootView.findViewById(R.id.vp_questions);
        indicatorView = rootView.findViewById(R.id.siv_questions);

        // A limit of 3 covers every other page, so all three ticket pages stay attached while the
        // user swipes.
        viewPager.setOffscreenPageLimit(3);

        indicatorView.setScrollBar(new ColorBar(getContainerActivity(), Color.rgb(0xf8, 0xe7, 0x1c), 10));
        indicatorView.setBackgroundColor(getResources().getColor(R.color.tab_top_bg));
        indicatorView.setOnTransitionListener(
                new OnTransitionTextListener()
                        .setColorId(getContainerActivity(), R.color.tab_top_text_selected, R.color.tab_top_text_selected));
        indicatorView.setSplitAuto(true);

        pagerAdapter = new TicketPagerAdapter(getChildFragmentManager());
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        indicatorViewPager.setAdapter(pagerAdapter);
        indicatorViewPager.setOnIndicatorPageChangeListener(this);

        loadSupportState();

        return rootView;
    }

    private void loadSupportState() {
        DataManager.getInstance().getMessageModel().loadState(new StateCallback() {
            @Override
            public void onLoaded(State state) {
                if (state != null) {
                    updateBadges(state.getSupport());
                }
                // Subscribing happens only after the state has been handled, whether it loaded or
                // not. It is skipped if the fragment was destroyed in the meantime, because
                // onDestroy has already run unsubscribeMessages.
                if (!destroyed) {
                    subscribeMessages();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (!destroyed) {
                    subscribeMessages();
                }
            }
        });
    }

    // Marks the evaluation and resolved tabs with a badge when resolved tickets arrive outside the shown tab
    private synchronized void updateBadges(Support support) {
        if (support == null) {
            return;
        }
        ArrayList<Ticket> tickets = support.getTickets();
        if (tickets != null && tickets.size() > 0) {
            for (Ticket ticket : tickets) {
                // Only tickets whose state is exactly "Resolved" raise flags. A confirm state of 0
                // or 1 flags tab 1 and a confirm state of 2 flags tab 2, unless that tab is the
                // one on screen. For example, a resolved ticket with confirm state 2 while tab 0
                // is shown sets badgeFlags[2].
                if ("Resolved".equals(ticket.getState())) {
                    int currentTabIndex = viewPager.getCurrentItem();
                    if (currentTabIndex != 1 && (ticket.getConfirmState() == 1 || ticket.getConfirmState() == 0)) {
                        badgeFlags[1] = true;
                    }
                    if (currentTabIndex != 2 && ticket.getConfirmState() == 2) {
                        badgeFlags[2] = true;
                    }
                }
            }
            // This method can run on callback or message threads, so the indicator redraw is
            // posted to the handler. The redraw is posted whenever the ticket list is non-empty,
            // even if no flag changed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.getIndicatorAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    public void subscribeMessages() {
        // Each push carries a Support whose tickets go through the same badge rules as the first
        // loaded state. A new listener is stored on every call, and unsubscribeMessages removes
        // the one stored last.
        messageListener = new IGGMessageManager.IGGCRMMessageListener() {
            @Override
            public void onMessageReceive(boolean repeatedly, IGGPushCommonMessageInfo messageInfo, Message message, Support support) {
                updateBadges(support);
            }
        };
        IGGMessageManager.sharedInstance().subscribeMessage(IGGMessageType.SUPPORT, messageListener);
    }

    public void unsubscribeMessages() {
        IGGMessageManager.sharedInstance().unsubscribeMessage(IGGMessageType.SUPPORT, messageListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        getContainerActivity().setMenuState(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IGGLogUtils.printInfo("FAQQuestionListFragment onDestroy");
        destroyed = true;
        unsubscribeMessages();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.question_list_desc);
    }

    @Override
    public View getMenuView() {
        // The menu view is inflated the first time it is asked for and reused after that; its
        // create button leads to onClick.
        if (menuView == null) {
            menuView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.menu_activity_faqmy_question_list, null);
            createButton = menuView.findViewById(R.id.ib_create);
            createButton.setOnClickListener(this);
        }
        return menuView;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.ib_create) {
            IGGLogUtils.printInfo("FAQPrimaryTypesFragment click ib_search");
            EventTracker.trackCreateTicket();
            IGGContainerActivity.Navigator.getInstance().openCreateTicket(this);
        }
    }

    @Override
    public void onIndicatorPageChange(int preItem, int currentItem) {
        current = currentItem;
        // Opening tab 1 or 2 clears its badge, and the redraw also moves the bold title to
        // currentItem.
        if (currentItem == 1 || currentItem == 2) {
            badgeFlags[currentItem] = false;
        }
        pagerAdapter.getIndicatorAdapter().notifyDataSetChanged();
    }

    private class TicketPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TicketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The tab count follows badgeFlags, which gives three pages.
            return badgeFlags.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Tab views are inflated from tab_top once and reused; the casts below need that
                // layout's root to be a NewTipTextView.
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            if (badgeFlags[position]) {
                ((NewTipTextView) textView).setIsDrawBadge(true);
            } else {
                ((NewTipTextView) textView).setIsDrawBadge(false);
            }
            if (position == current) {
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.getPaint().setFakeBoldText(false);
            }
            textView.setText(tabTitles[position]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setPadding(20, 0, 20, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page is a new TicketsFragment whose arguments set a filter and a category.
            // Position 0 gives unresolved and 1, position 1 gives resolved_and_unevaluated and 2,
            // and any other position gives finish and 3. intent_boolean_lazyLoad is passed as
            // false for every page.
            TicketsFragment ticketsFragment = new TicketsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("intent_boolean_lazyLoad", false);
            if (position == 0) {
                bundle.putString("ticket_filter", "unresolved");
                bundle.putInt("ticket_list_category", 1);
            } else if (position == 1) {
                bundle.putString("ticket_filter", "resolved_and_unevaluated");
                bundle.putInt("ticket_list_category", 2);
            } else {
                bundle.putString("ticket_filter", "finish");
                bundle.putInt("ticket_list_category", 3);
            }
            ticketsFragment.setArguments(bundle);
            return ticketsFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE is the PagerAdapter signal that an existing page is no longer in
            // place, which lets ViewPager remove and recreate pages when the data changes instead
            // of keeping them by position.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
