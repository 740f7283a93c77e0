/*
 * Opens each support screen on its own inside IGGContainerActivity through
 * SupportTestSupport.open, after start has brought up the server, the game and the player id.
 * Tests may seed server.state before opening a screen and read server.received afterwards.
 * Assertions poll with waitFor because loads finish asynchronously, and they inspect list
 * adapters, the title view, the fragment shown in crm_fl_content and tab badges. ViewGroupTabs
 * reads each tab's badge flag by reflection.
 */
package com.syvitia.crm;

import static com.syvitia.crm.SupportTestSupport.open;
import static com.syvitia.crm.SupportTestSupport.shown;
import static com.syvitia.crm.SupportTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.crm.common.component.view.NewTipTextView;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.faq.fragment.FAQDetailFragment;
import com.syvitia.crm.module.faq.fragment.FAQSubTypesFragment;
import com.syvitia.crm.module.ticket.fragment.CreateTicketFragment;
import com.syvitia.crm.module.ticket.fragment.RelatedFAQListFragment;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.BackendStandIn;

/** The FAQ and ticket screens in IGGContainerActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {

    @Test
    public void faqSubCategoriesLoadAResumeAddsNoCopiesAndATapOpensTheTappedOnes() throws Exception {
        BackendStandIn server = SupportTestSupport.start();
        Bundle args = new Bundle();
        // The assertions expect parent 7's first child to be named "Category 71", and that child's
        // own first child to be "Category 711".
        args.putInt(FAQSubTypesFragment.PARENT_ID_KEY, 7);
        args.putString(FAQSubTypesFragment.CATEGORY_NAME_KEY, "Payments");
        ActivityController<IGGContainerActivity> controller = open(FAQSubTypesFragment.class, args);
        ListView list = controller.get().findViewById(android.R.id.list);
        waitFor("categories", () -> list.getAdapter().getCount() == 3);
        assertEquals("Category 71", ((FAQType) list.getAdapter().getItem(0)).getName());
        assertEquals("Payments", ((TextView) controller.get().findViewById(R.id.crm_tv_title)).getText().toString());

        // Pause and resume must fetch the categories again. The request count reaching 2 proves
        // this, and the list staying at 3 items rather than 6 shows the reload replaces the data.
        controller.pause().resume();
        waitFor("asked again", () -> server.received.stream().filter(r -> r.contains("/crm/faq/categories")).count() == 2);
        // The count was already 3 before the second reply, so without this pause the next wait
        // could pass before the reply is applied.
        Thread.sleep(200);
        waitFor("replaced, not appended", () -> list.getAdapter().getCount() == 3);

        // Tapping item 0 must show a new ListView. sub != list keeps the old list, which already
        // held 3 items, from passing the check.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("its sub-categories", () -> {
            ListView sub = controller.get().findViewById(android.R.id.list);
            return sub != list && sub.getAdapter().getCount() == 3
                    && "Category 711".equals(((FAQType) sub.getAdapter().getItem(0)).getName());
        });
        assertEquals("Category 71", ((TextView) controller.get().findViewById(R.id.crm_tv_title)).getText().toString());
    }

    @Test
    public void relatedFaqsLoadOnePerIdAndATapOpensTheDetail() throws Exception {
        BackendStandIn server = SupportTestSupport.start();
        Bundle args = new Bundle();
        // Two ids must give two items, loaded with one /crm/faq/info request per id; the request
        // for id 9 is checked.
        args.putIntArray(RelatedFAQListFragment.relatedFaqIdsKey, new int[]{5, 9});
        ActivityController<IGGContainerActivity> controller = open(RelatedFAQListFragment.class, args);
        ListView list = controller.get().findViewById(android.R.id.list);
        waitFor("related faqs", () -> list.getAdapter().getCount() == 2);
        assertTrue(server.received.stream().anyMatch(r -> r.contains("/crm/faq/info") && r.contains("faq_id=9")));

        // The item is read before the tap, so the detail title can be compared with the tapped
        // FAQ.
        FAQInfo tapped = (FAQInfo) list.getAdapter().getItem(1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor("detail", () -> shown(controller.get()) instanceof FAQDetailFragment);
        assertEquals(tapped.getTitle(), ((TextView) controller.get().findViewById(R.id.crm_tv_title)).getText().toString());
    }

    @Test
    public void ticketTabsShowBadgesFromTheTicketState() throws Exception {
        BackendStandIn server = SupportTestSupport.start();
        List<Map<String, Object>> tickets = new ArrayList<>();
        tickets.add(ticket("t1", "Pending", 0));
        tickets.add(ticket("t2", "Resolved", 1));
        // The key uses IGG_ID, the same id start passes to payV2.setIggID. The seed is one Pending
        // ticket with confirm_state 0 and one Resolved ticket with confirm_state 1.
        server.state.put("crm.tickets." + SupportTestSupport.IGG_ID, tickets);

        ActivityController<IGGContainerActivity> controller = open(TicketQuestionListFragment.class, new Bundle());
        ViewGroupTabs tabs = new ViewGroupTabs(controller.get());
        // With this seed, only tab 1 must show a badge, and the first tab must list just the one
        // unresolved ticket.
        waitFor("badge from the state", () -> tabs.badge(1));
        assertFalse(tabs.badge(0) || tabs.badge(2));
        ListView firstTab = controller.get().findViewById(android.R.id.list);
        waitFor("unresolved list", () -> firstTab.getAdapter().getCount() == 1);

        // A SUPPORT message from the MQTT channel's broadcast: a ticket resolved and rated.
        controller.get().sendBroadcast(new Intent("message.received." + SupportTestSupport.GAME_ID)
                .setPackage(controller.get().getPackageName())
                .putExtra("payload", "{\"id\":\"m1\",\"type\":\"support\",\"support\":{\"tickets\":"
                        + "[{\"id\":\"t3\",\"state\":\"Resolved\",\"confirm_state\":2}]}}"));
        // The broadcast's resolved ticket with confirm_state 2 must turn on the badge of tab 2.
        waitFor("badge from the message", () -> tabs.badge(2));
    }

    @Test
    public void createButtonShowsInTheHeaderAndOpensTheTicketForm() throws Exception {
        SupportTestSupport.start();
        ActivityController<IGGContainerActivity> controller = open(TicketQuestionListFragment.class, new Bundle());
        View create = controller.get().findViewById(R.id.ib_create);
        assertTrue(create.isShown());
        create.performClick();
        waitFor("ticket form", () -> shown(controller.get()) instanceof CreateTicketFragment);

        // Going back must return to the ticket list with the create button visible again.
        controller.get().onBackPressed();
        waitFor("back on the list", () -> shown(controller.get()) instanceof TicketQuestionListFragment);
        assertTrue(create.isShown());
    }

    @Test
    public void aTicketFormThatFailsToLoadOffersARetryThatLoadsIt() throws Exception {
        SupportTestSupport.start();
        // Stopping the server before the screen opens makes the form's first load fail. The
        // finally block restarts it even if the wait fails, so the retry and later tests have a
        // server.
        BackendStandIn.stop();
        ActivityController<IGGContainerActivity> controller;
        android.view.ViewGroup form;
        try {
            controller = open(CreateTicketFragment.class, new Bundle());
            form = controller.get().findViewById(R.id.crm_ll_form);
            // A failed load must leave the form holding exactly one TextView, the retry line.
            waitFor("retry line", () -> form.getChildCount() == 1 && form.getChildAt(0) instanceof TextView);
        } finally {
            BackendStandIn.ensureStarted();
        }
        TextView retry = (TextView) form.getChildAt(0);
        assertEquals(controller.get().getString(R.string.crm_load_fail_retry), retry.getText().toString());
        retry.performClick();
        // After the retry, the line must be gone and the loaded fields present.
        waitFor("the form's fields", () -> form.getChildCount() > 1 && form.indexOfChild(retry) < 0);
    }

    /**
     * Builds one ticket entry with the id, title, state and confirm_state keys used in the seeded
     * server state.
     */
    private static Map<String, Object> ticket(String id, String state, int confirmState) {
        Map<String, Object> t = new HashMap<>();
        t.put("id", id);
        t.put("title", "Ticket " + id);
        t.put("state", state);
        t.put("confirm_state", confirmState);
        return t;
    }

    /** The tab row's NewTipTextViews and whether each draws its badge. */
    private static final class ViewGroupTabs {
        private final IGGContainerActivity activity;

        ViewGroupTabs(IGGContainerActivity activity) {
            this.activity = activity;
        }

        /**
         * Looks up the tab row on each call and returns false while the row has index or fewer
         * children. This lets waitFor poll before the tabs are built. The private drawBadge field
         * is read by reflection, and a reflection failure becomes an AssertionError that fails the
         * test.
         */
        boolean badge(int index) {
            android.view.ViewGroup row = activity.findViewById(R.id.siv_questions);
            if (row.getChildCount() <= index) {
                return false;
            }
            View tab = row.getChildAt(index);
            try {
                Field f = NewTipTextView.class.getDeclaredField("drawBadge");
                f.setAccessible(true);
                return f.getBoolean(tab);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
