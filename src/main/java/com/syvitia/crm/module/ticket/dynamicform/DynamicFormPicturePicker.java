/*
 * Lets the user pick a file through the system chooser and keeps the result as a string, which
 * also labels the button. The chooser is started on the hosting activity with REQUEST_PICK, and
 * this class reads no activity result, so the chosen file reaches the field only through
 * setResult.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * An attachment field: a tap opens the system's file chooser (images only with the image filter);
 * the chosen file's address is the result.
 */
public class DynamicFormPicturePicker extends DynamicFormBase {
    public static final int REQUEST_PICK = 0x2601;
    private final Button pickButton;
    private String result = "";

    public DynamicFormPicturePicker(final Context context) {
        super(context);
        pickButton = new Button(context);
        addView(pickButton);
        pickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image flag is read at each tap, so setFilterImage may come after
                // construction; the chooser title is the shown title, with the required mark when
                // set.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(image ? "image/*" : "*/*");
                // With a context that isn't an activity, the tap does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(Intent.createChooser(intent, getTitle()), REQUEST_PICK);
                }
            }
        });
    }

    @Override
    public void setHintResult(String hint) {
        pickButton.setText(hint);
    }

    @Override
    public void setResult(String result) {
        this.result = result == null ? "" : result;
        // The hint and the result share the button's text, so whichever was set last is shown.
        pickButton.setText(this.result);
    }

    @Override
    public String getResult() {
        return result;
    }
}
