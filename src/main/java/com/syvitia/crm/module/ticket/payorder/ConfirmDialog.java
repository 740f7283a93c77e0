/*
 * Builds a small dialog in code with a message and two buttons. Close always dismisses it. Back
 * does only what setOnBackClickListener installs, so that listener must dismiss the dialog itself
 * if the dialog should close.
 */
package com.syvitia.crm.module.ticket.payorder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.crm.R;

/**
 * Asks before leaving the repayment with unpaid orders: "Back" runs the given listener, "Close"
 * just closes.
 */
public class ConfirmDialog extends Dialog {
    private final Button backButton;

    private ConfirmDialog(Context context) {
        super(context, R.style.pay_order_dialog);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels.
        content.setPadding(32, 32, 32, 32);
        TextView message = new TextView(context);
        message.setText(R.string.crm_confirm_leave);
        backButton = new Button(context);
        backButton.setText(R.string.crm_back);
        Button closeButton = new Button(context);
        closeButton.setText(R.string.crm_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(message);
        content.addView(backButton);
        content.addView(closeButton);
        // The dialog keeps the default cancelable setting, so the back key also closes it without
        // running the Back listener.
        setContentView(content);
    }

    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    /**
     * Replaces any earlier listener; null leaves Back without an action.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
}
