/*
 * Wraps an EditText as a form field, either one line or at least three lines tall, and maps the
 * email and phone filters to the matching keyboard input types.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * A one-line or multi-line text field; the email and phone filters set its keyboard.
 */
public class DynamicFormText extends DynamicFormBase {
    private final EditText editText;
    private final boolean singleLine;

    public DynamicFormText(Context context, boolean singleLine) {
        super(context);
        this.singleLine = singleLine;
        editText = new EditText(context);
        editText.setSingleLine(singleLine);
        if (!singleLine) {
            // Three lines is only the minimum height; longer text makes the field taller.
            editText.setMinLines(3);
        }
        addView(editText);
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void setHintResult(String hint) {
        editText.setHint(hint);
    }

    @Override
    public void setResult(String result) {
        editText.setText(result);
    }

    @Override
    public String getResult() {
        return editText.getText().toString();
    }

    @Override
    public void setFilterEmail(boolean email) {
        super.setFilterEmail(email);
        if (email) {
            // Each setInputType call replaces the whole input type, so with both filters the later
            // call wins; passing false leaves the current type as it is.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    @Override
    public void setFilterPhone(boolean phone) {
        super.setFilterPhone(phone);
        if (phone) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Reports the choice made in the constructor.
     */
    public boolean isSingleLine() {
        return singleLine;
    }
}
