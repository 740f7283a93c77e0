/*
 * Seeds the backend state with repayment records and uses the create-ticket fragment's activity to
 * host a PayOrderDialog. showFor takes an amount, a currency and a record id. The first test uses
 * an unpaid record: two orders appear, the tip shows the amount, and backing out of the leave
 * question keeps the dialog. Tapping the first order then runs a purchase that ends with the
 * purchase-fail text and leaves that order enabled. The second test covers a paid record and a
 * record id with no entry: each closes the dialog and toasts its own message.
 */
package com.syvitia.crm.module.ticket.payorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.SupportTestAccess;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.fragment.CreateTicketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.server.BackendStandIn;

/** The repayment order dialog lists the orders from the repayment info and pays through GPCPayment. */
@RunWith(RobolectricTestRunner.class)
public class SupportRepaymentDialogTest {

    /**
     * Stores a map of unpay and state under "crm.repayment." plus the id, so rmid 501 becomes the
     * key "crm.repayment.501".
     */
    private static void record(BackendStandIn server, int rmid, double unpay, String state) {
        Map<String, Object> r = new HashMap<>();
        r.put("unpay", unpay);
        r.put("state", state);
        server.state.put("crm.repayment." + rmid, r);
    }

    @Test
    public void ordersComeFromTheRepaymentInfoAndATapPaysThroughGPCPayment() throws Exception {
        BackendStandIn server = SupportTestAccess.start();
        record(server, 501, 9.98, "unpaid");
        IGGContainerActivity activity = SupportTestAccess.open(CreateTicketFragment.class, new Bundle()).get();
        PayOrderDialog dialog = PayOrderDialog.create(activity);
        dialog.showFor(9.98f, "USD", 501);
        GridView grid = dialog.findViewById(R.id.sahgv_orders);
        // The orders load asynchronously, so the test waits until the adapter holds two of them.
        SupportTestAccess.waitFor("orders", () -> grid.getAdapter().getCount() == 2);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString().contains("9.98"));

        // Back from the question on leaving keeps the dialog and its payment.
        dialog.findViewById(R.id.tv_cancel).performClick();
        // The latest dialog is the question shown on cancel; child 1 of its first content child is
        // the button that returns to the payment.
        ViewGroup confirm = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        confirm.getChildAt(1).performClick();
        assertTrue(dialog.isShowing());

        // The store stand-in answers unpaid: the purchase ends as a failure and the order stays unpaid.
        SupportTestAccess.waitFor("purchase started", () -> {
            grid.performItemClick(null, 0, 0);
            return ShadowDialog.getLatestDialog() instanceof LoadingDialog;
        });
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        SupportTestAccess.waitFor("purchase over", () -> !loading.isShowingProgress());
        assertEquals(activity.getString(R.string.purchase_fail_tip), loading.getResultText().toString());
        // An enabled first item means the order can still be tapped, that is, it stayed unpaid.
        assertTrue(grid.getAdapter().isEnabled(0));
    }

    @Test
    public void completedAndMissingRepaymentsCloseTheDialogWithTheirMessage() throws Exception {
        BackendStandIn server = SupportTestAccess.start();
        record(server, 601, 4.99, "paid");
        IGGContainerActivity activity = SupportTestAccess.open(CreateTicketFragment.class, new Bundle()).get();
        // Pairs of a record id and the expected message: 601 is seeded as "paid", and 699 has no
        // entry at all.
        int[][] cases = {{601, R.string.repayment_completed}, {699, R.string.record_not_exist}};
        for (int[] c : cases) {
            // A new dialog for each case, since the previous one has closed.
            PayOrderDialog dialog = PayOrderDialog.create(activity);
            dialog.showFor(4.99f, "USD", c[0]);
            SupportTestAccess.waitFor("closed " + c[0], () -> !dialog.isShowing());
            assertEquals(activity.getString(c[1]), ShadowToast.getTextOfLatestToast());
        }
    }
}
