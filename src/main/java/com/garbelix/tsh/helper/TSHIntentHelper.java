/*
 * Builds intents for a ticket's detail page: two target the help web view activity and differ only
 * in task flags, one targets the host's launch activity by name with dialog extras. All three add
 * the optional header look through putAppearance, which copies only the fields that are set. The
 * caller starts the returned intent.
 */
package com.garbelix.tsh.helper;

import android.content.Context;
import android.content.Intent;

import com.garbelix.tsh.bean.TSHybridAppearance;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.garbelix.tsh.ui.TSHybridWebViewDialogController;

/**
 * The intents that open a ticket's page: in the help activity, in a task of its own, or as the
 * dialog over the host's launch activity.
 */
public class TSHIntentHelper {

    public static Intent getTicketPanel(Context context, String ticketId, TSHybridAppearance appearance, int source) {
        Intent intent = new Intent(context, TSHybridWebViewController.class);
        // The flag is the string "1", not a boolean, set alongside the ticket id and the caller's
        // source value.
        intent.putExtra(TSHybridWebViewController.KEY_SHOW_TICKET_DETAIL, "1");
        intent.putExtra(TSHybridWebViewController.KEY_TICKET_DETAIL_ID, ticketId);
        intent.putExtra(TSHybridWebViewController.KEY_TSH_INTENT_SOURCE, source);
        putAppearance(intent, appearance);
        return intent;
    }

    public static Intent getTicketPanelForSingleTask(Context context, String ticketId, TSHybridAppearance appearance, int source) {
        Intent intent = getTicketPanel(context, ticketId, appearance, source);
        // NEW_TASK with MULTIPLE_TASK makes Android open the page in a new task each time instead
        // of reusing an existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public static Intent getDialogTicketPanel(Context context, String launchActivityName, String ticketId, TSHybridAppearance appearance) {
        Intent intent = new Intent();
        intent.setClassName(context, launchActivityName);
        // NEW_TASK lets a non-activity context start it; no source extra is set here, unlike
        // getTicketPanel.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TSHybridWebViewDialogController.KEY_TSH_DIALOG, true);
        intent.putExtra(TSHybridWebViewDialogController.KEY_TSH_DIALOG_TYPE, TSHybridWebViewDialogController.KEY_SHOW_TICKET_DETAIL);
        intent.putExtra(TSHybridWebViewDialogController.KEY_TICKET_DETAIL_ID, ticketId);
        putAppearance(intent, appearance);
        return intent;
    }

    private static void putAppearance(Intent intent, TSHybridAppearance appearance) {
        if (appearance == null) {
            return;
        }
        // Zero icon ids and a null colour are left out, so the receiver sees no extra rather than
        // a zero; e.g. only an exit icon set gives just EXIT_BTN_ICON.
        if (appearance.getBackBtnIcon() != 0) {
            intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
        }
        if (appearance.getExitBtnIcon() != 0) {
            intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
        }
        if (appearance.getHeaderBackgroundColor() != null) {
            intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
        }
    }
}
