/*
 * Runs the support module as one activity whose content area holds one screen at a time.
 * Navigator.open starts it with a fragment class name and arguments in the intent, onCreate builds
 * that first screen, and Navigator's push methods replace it with further screens on the back
 * stack. A fragment lifecycle listener refreshes the header's title and menu whenever a top-level
 * menu fragment resumes, so going back restores the earlier screen's header. Activity results are
 * forwarded to the payment given to setPayment.
 */
package com.syvitia.crm.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garbelix.sdk.payment.GPCPayment;
import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.module.faq.fragment.FAQDetailFragment;
import com.syvitia.crm.module.faq.fragment.FAQSubTypesFragment;
import com.syvitia.crm.module.ticket.fragment.CreateTicketFragment;

/**
 * Hosts the support module's screens: the first one comes from the intent (fragment class and
 * arguments), later ones are pushed by the Navigator. The header shows the shown screen's title
 * and menu view.
 */
public class IGGContainerActivity extends FragmentActivity {
    /**
     * Holds the fragment class's full name; onCreate instantiates it through the fragment factory,
     * so the class needs the public no-argument constructor that fragments require.
     */
    public static final String EXTRA_FRAGMENT = "crm_fragment";
    public static final String EXTRA_ARGUMENTS = "crm_arguments";

    private TextView titleView;
    private FrameLayout menuContainer;
    private GPCPayment payment;

    /** Opens the support module's screens. */
    public static class Navigator {
        /**
         * Created lazily under the class lock in getInstance; the Navigator keeps no other state.
         */
        private static Navigator instance;

        public static synchronized Navigator getInstance() {
            if (instance == null) {
                instance = new Navigator();
            }
            return instance;
        }

        /** Starts the container with the given screen first. */
        public void open(Context context, Class<? extends Fragment> screen, Bundle arguments) {
            Intent intent = new Intent(context, IGGContainerActivity.class);
            intent.putExtra(EXTRA_FRAGMENT, screen.getName());
            intent.putExtra(EXTRA_ARGUMENTS, arguments);
            // Starting an activity from a context that isn't an activity, such as the application
            // context, requires the new-task flag.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        public void openFaqDetail(Fragment from, Bundle arguments) {
            push(from, new FAQDetailFragment(), arguments);
        }

        public void openFaqSubTypes(Fragment from, Bundle arguments) {
            push(from, new FAQSubTypesFragment(), arguments);
        }

        public void openCreateTicket(Fragment from) {
            push(from, new CreateTicketFragment(), new Bundle());
        }

        /**
         * Replaces whatever fills crm_fl_content in the activity hosting from, and records the
         * change on the back stack so Back returns to the earlier screen; from must be attached,
         * or requireActivity throws.
         */
        private void push(Fragment from, Fragment screen, Bundle arguments) {
            screen.setArguments(arguments);
            from.requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.crm_fl_content, screen)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_container);
        titleView = findViewById(R.id.crm_tv_title);
        menuContainer = findViewById(R.id.crm_fl_menu);
        // Registered non-recursively, and fragments with a parent are skipped as well, so only
        // fragments added directly to this activity's manager drive the header.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f.getParentFragment() == null && f instanceof IGGBaseMenuFragment) {
                    showHeader((IGGBaseMenuFragment) f);
                }
            }
        }, false);
        // After recreation the fragment manager restores the shown screens itself, and replacing
        // again would discard the restored screen for a fresh one. The first screen isn't put on
        // the back stack, so Back from it leaves the activity.
        if (savedInstanceState == null) {
            Fragment first = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            first.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().replace(R.id.crm_fl_content, first).commit();
        }
    }

    private void showHeader(IGGBaseMenuFragment screen) {
        titleView.setText(screen.getTitle());
        // Without a menu view the container is only emptied and its visibility stays as it was.
        menuContainer.removeAllViews();
        View menu = screen.getMenuView();
        if (menu != null) {
            // A View can have only one parent, so a menu view kept by its fragment across resumes
            // is detached from its old parent before it is added here.
            if (menu.getParent() != null) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            menuContainer.addView(menu);
            menuContainer.setVisibility(View.VISIBLE);
        }
    }

    /** Shows or hides the header menu; a screen's own menu view (getMenuView) stays visible. */
    public void setMenuState(boolean visible) {
        // For example, setMenuState(false) while a screen's menu view is shown keeps the container
        // visible; it is hidden only when false is passed and the container is empty.
        menuContainer.setVisibility(visible || menuContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setPayment(GPCPayment payment) {
        this.payment = payment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while a payment is set, and setPayment(null) stops the
        // forwarding.
        if (payment != null) {
            payment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
