/*
 * Provides the shared part of every form field: a vertical layout with the title text view first,
 * the filter flags and a list of choices. Subclasses add their input view below the title and read
 * the flags they need; the base only stores them.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A form field's frame: the title above the input; a required field's title ends with "*".
 */
abstract class DynamicFormBase extends LinearLayout implements DynamicForm {
    protected final TextView titleView;
    protected final List<String> results = new ArrayList<>();
    protected boolean required;
    protected boolean email;
    protected boolean phone;
    protected boolean image;
    /**
     * The title without the required mark, kept apart so the mark can be added or removed without
     * ever doubling.
     */
    private String title = "";

    DynamicFormBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    @Override
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        // For example, setTitle("Email") and setFilterRequired(true), in either order, show "Email
        // *", and a later setFilterRequired(false) shows "Email" again.
        titleView.setText(required ? this.title + " *" : this.title);
    }

    @Override
    public void setResults(List<String> results) {
        // Fills the same list instead of replacing it, because DynamicFormSelectView's adapter
        // wraps this list; the argument must not be null.
        this.results.clear();
        this.results.addAll(results);
    }

    public List<String> getResults() {
        return results;
    }

    @Override
    public void setFilterRequired(boolean required) {
        this.required = required;
        setTitle(title);
    }

    @Override
    public void setFilterEmail(boolean email) {
        this.email = email;
    }

    @Override
    public void setFilterPhone(boolean phone) {
        this.phone = phone;
    }

    @Override
    public void setFilterImage(boolean image) {
        this.image = image;
    }

    public boolean isRequired() {
        return required;
    }
}
