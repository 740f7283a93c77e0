/*
 * Lets the user pick a date and then a time through two system dialogs opened by a tap on the
 * value text, and stores the pick as that text. Both dialogs start at the current moment, not at
 * the value already shown. Cancelling either dialog leaves the value unchanged.
 */
package com.syvitia.crm.module.ticket.dynamicform;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time field: a tap asks for the date, then the time, and shows "yyyy-MM-dd HH:mm".
 */
public class DynamicFormDateTimePicker extends DynamicFormBase {
    private final TextView valueView;

    public DynamicFormDateTimePicker(final Context context) {
        super(context);
        valueView = new TextView(context);
        valueView.setPadding(0, 12, 0, 12);
        addView(valueView);
        valueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar now = Calendar.getInstance();
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                        // Opened only after a date is set; the last argument asks for a 24-hour
                        // clock, which matches the HH field.
                        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                // DatePicker months start at 0, hence month + 1, so January is
                                // written as 01; Locale.US keeps the digits Latin whatever the
                                // device locale.
                                setResult(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute));
                            }
                        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void setHintResult(String hint) {
        valueView.setHint(hint);
    }

    @Override
    public void setResult(String result) {
        // Sets the text as given, without checking its format.
        valueView.setText(result);
    }

    @Override
    public String getResult() {
        // Empty until a value is picked or set.
        return valueView.getText().toString();
    }
}
