/*
 * Builds the new-ticket screen. An empty vertical form inside a scroll view is returned at once
 * while the ticket form is requested from the ticket model. On success one field view per item is
 * appended; on failure a retry line is appended that, when tapped, removes itself and sends the
 * same request with the same callback. Both outcomes change views only inside runOnUiThread.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.model.ticket.callback.FormCallback;
import com.syvitia.crm.module.ticket.dynamicform.DynamicFormFactory;

import java.util.ArrayList;

/**
 * The new-ticket form: one field per item of the server's ticket form, or a retry line when it
 * can't be loaded.
 */
public class CreateTicketFragment extends IGGBaseMenuFragment {
    private LinearLayout formView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        formView = new LinearLayout(getContext());
        formView.setOrientation(LinearLayout.VERTICAL);
        formView.setId(R.id.crm_ll_form);
        scroll.addView(formView);
        // The request is sent on each onCreateView, so a view rebuilt on return from the back
        // stack loads the form again.
        DataManager.getInstance().getTicketModel().requestTicketForm(new FormCallback() {
            @Override
            public void onForm(final ArrayList<FormItem> items) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (FormItem item : items) {
                            // Items the factory returns no view for are left out of the form.
                            View field = DynamicFormFactory.getInstance().createView(getContext(), item);
                            if (field != null) {
                                formView.addView(field);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(Exception e) {
                // Kept so that a retry reuses this callback, and a retry that fails again appends
                // a new retry line.
                final FormCallback callback = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView retry = new TextView(getContext());
                        retry.setText(R.string.crm_load_fail_retry);
                        retry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped line is removed before the new request, so an old
                                // retry line isn't left behind next to the new outcome.
                                formView.removeView(v);
                                DataManager.getInstance().getTicketModel().requestTicketForm(callback);
                            }
                        });
                        formView.addView(retry);
                    }
                });
            }
        });
        return scroll;
    }

    @Override
    public String getTitle() {
        return getString(R.string.crm_create);
    }

    @Override
    public View getMenuView() {
        return null;
    }
}
