/*
 * Shows one payment's progress and then its result in a single dialog built in code, switching
 * between a spinner and a result text. It can't be cancelled while it first shows progress.
 * showSuccess and showFailure reveal the result and make the dialog cancellable, and a tap on the
 * result dismisses it.
 */
package com.syvitia.crm.module.ticket.payorder;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.crm.R;

/**
 * The state of one payment: a spinner while it runs, then its outcome; tapping the outcome
 * closes it.
 */
public class LoadingDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView resultView;

    private LoadingDialog(Context context) {
        super(context, R.style.pay_order_dialog);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        progressBar = new ProgressBar(context);
        resultView = new TextView(context);
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both views start visible, so showProgress should be called before the dialog is shown to
        // hide the empty result text.
        content.addView(progressBar);
        content.addView(resultView);
        setContentView(content);
        // Set before any state is shown, so the back key can't close the dialog during the
        // payment.
        setCancelable(false);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }

    public void showSuccess() {
        showResult(R.string.pay_success_tip);
    }

    public void showFailure() {
        showResult(R.string.purchase_fail_tip);
    }

    /**
     * text is a string resource id.
     */
    private void showResult(int text) {
        progressBar.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultView.setText(text);
        setCancelable(true);
    }

    public boolean isShowingProgress() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Null while the result view is hidden, so callers can tell a finished payment from one still
     * running.
     */
    public CharSequence getResultText() {
        return resultView.getVisibility() == View.VISIBLE ? resultView.getText() : null;
    }
}
