/*
 * Shows the choices in a dialog-mode spinner whose adapter is backed by the base class's results
 * list; setResults refills that list and then notifies the adapter, and the result is the selected
 * choice's text.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A choice among the item's options.
 */
public class DynamicFormSelectView extends DynamicFormBase {
    private final Spinner spinner;
    private final ArrayAdapter<String> adapter;

    public DynamicFormSelectView(Context context) {
        super(context);
        spinner = new Spinner(context, Spinner.MODE_DIALOG);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, results);
        spinner.setAdapter(adapter);
        addView(spinner);
    }

    @Override
    public void setHintResult(String hint) {
        // In dialog mode the prompt is the dialog's title.
        spinner.setPrompt(hint);
    }

    @Override
    public void setResults(List<String> options) {
        super.setResults(options);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setResult(String result) {
        // Values that aren't among the choices are ignored, so setResults must come first; with
        // duplicate choices the first match is selected.
        int index = results.indexOf(result);
        if (index >= 0) {
            spinner.setSelection(index);
        }
    }

    @Override
    public String getResult() {
        Object selected = spinner.getSelectedItem();
        return selected == null ? "" : selected.toString();
    }
}
