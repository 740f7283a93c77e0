/*
 * Builds a form field view for one ticket FormItem: the item's type string picks the widget class,
 * then its title, tips, options and filter flags are copied onto the widget. Callers reach it
 * through a shared instance that is created on first use.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.view.View;

import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.ticket.bean.FormItem;

import java.util.Arrays;

public class DynamicFormFactory {
    public static final String TYPE_TEXT = "text";

    public static final String TYPE_TEXTAREA = "textarea";

    public static final String TYPE_HIDDEN = "hidden";

    public static final String TYPE_DATETIME = "datetime";

    public static final String TYPE_SELECT = "select";

    public static final String TYPE_FILE = "file";


    public static final String FILTER_REQUIRED = "required";

    public static final String FILTER_EMAIL = "email";

    public static final String FILTER_PHONE = "phone";

    public static final String FILTER_IMAGE = "image";


    private static DynamicFormFactory instance;

    public static DynamicFormFactory getInstance() {
        // Checked again inside the lock so that two threads that both saw null create only one
        // instance.
        if (instance == null) {
            synchronized (DynamicFormFactory.class) {
                if (instance == null) {
                    instance = new DynamicFormFactory();
                }
            }
        }
        return instance;
    }

    public View createView(Context context, FormItem item) {
        String formType = item.getType();
        View dform = null;

        // The type constants are distinct, so at most one of these branches matches; an unknown or
        // null type leaves dform null, and the method returns null.
        if (TYPE_TEXT.equals(formType)) {
            dform = new DynamicFormText(context, true);
        }

        if (TYPE_TEXTAREA.equals(formType)) {
            dform = new DynamicFormText(context, false);
        }

        if (TYPE_HIDDEN.equals(formType)) {
            // A hidden field reuses the single-line text widget but is not laid out.
            dform = new DynamicFormText(context, true);
            dform.setVisibility(View.GONE);
        }

        if (TYPE_DATETIME.equals(formType)) {
            dform = new DynamicFormDateTimePicker(context);
        }

        if (TYPE_SELECT.equals(formType)) {
            dform = new DynamicFormSelectView(context);
        }

        if (TYPE_FILE.equals(formType)) {
            dform = new DynamicFormPicturePicker(context);
        }

        if (dform != null) {
            // The item id becomes the view id, so it must be a numeric string; otherwise parseInt
            // throws NumberFormatException.
            dform.setId(Integer.parseInt(item.getId()));
            applyItem(formType, item.getTitle(), item.getTips(), item.getFilter(), item.getOptions(), (DynamicForm) dform);
        }

        return dform;
    }


    private void applyItem(String formType, String title, String tips, String[] filters, String[] options, DynamicForm dform) {
        dform.setTitle(title);
        dform.setHintResult(tips);
        // Without options the widget still gets a one-element list holding the empty string, so a
        // plain text field gets [""].
        if (options != null && options.length > 0) {
            dform.setResults(Arrays.asList(options));
        } else {
            dform.setResults(Arrays.asList(""));
        }

        // A hidden field shows nothing, so its tips text is stored as its preset result value.
        if (TYPE_HIDDEN.equals(formType)) {
            dform.setResult(tips);
        }

        if (filters != null && filters.length > 0) {
            IGGLogUtils.printInfo("filters != null && filters.length > 0 ");
            // Each known filter name turns on its check; unknown names are ignored, and a repeated
            // name just sets the same flag again.
            for (String filter : filters) {
                IGGLogUtils.printInfo("filter:" + filter);
                if (FILTER_REQUIRED.equals(filter)) {
                    dform.setFilterRequired(true);
                }

                if (FILTER_EMAIL.equals(filter)) {
                    dform.setFilterEmail(true);
                }

                if (FILTER_PHONE.equals(filter)) {
                    dform.setFilterPhone(true);
                }

                if (FILTER_IMAGE.equals(filter)) {
                    dform.setFilterImage(true);
                }
            }
        }
    }
}
