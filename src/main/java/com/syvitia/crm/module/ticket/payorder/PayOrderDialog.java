/*
 * Dialog that lets the user settle an unpaid amount by picking pay items in a grid and buying them
 * through the GPCPayment client. showFor stores the price, currency and rmid and then shows the
 * dialog; the first show runs onCreate, which binds the views, starts payment initialization and
 * loads the pay items for that rmid from the ticket model. A click on a grid cell starts a
 * purchase only after initialization has succeeded. The purchase listener reports the outcome on a
 * LoadingDialog and marks the chosen order paid. The cancel button tears down the payment, asking
 * for confirmation first while unpaid orders remain.
 */
package com.syvitia.crm.module.ticket.payorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.common.utils.IGGToast;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.ticket.callback.RepaymentInfoCallback;
import com.syvitia.crm.model.ticket.bean.Order;
import com.syvitia.crm.model.ticket.bean.PayItem;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.adapter.OrderAdapter;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付订单
 */

public class PayOrderDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "PayOrderDialog";

    private TextView tipView;
    private ProgressBar progressBar;
    private TextView loadFailView;
    private TextView cancelView;
    private GridView ordersGrid;
    private OrderAdapter ordersAdapter;
    /**
     * One Order per pay item returned for this rmid; the grid adapter shares this list, and
     * purchase results mark entries paid by index.
     */
    private List<Order> orders;

    private float price;
    private String currency = "";
    private Activity activity;

    protected GPCPayment payment;

    private int rmid;
    /**
     * Index into orders of the item whose purchase is in progress; onGPCPurchaseFinished reads it
     * to mark that order paid.
     */
    private int selectedIndex = 0;

    /**
     * Set only when payment initialization finishes without error; until then grid clicks are
     * refused.
     */
    private boolean payReady = false;

    /**
     * Created anew on each purchase click; the purchase callbacks update it, so they assume a
     * click has already started a purchase.
     */
    private LoadingDialog loadingDialog;

    public PayOrderDialog(Context context) {
        super(context);
        // The cast requires an Activity context, which is needed for runOnUiThread, the payment
        // client and setPayment.
        activity = (Activity) context;
    }

    public PayOrderDialog(Context context, int theme) {
        super(context, theme);
        activity = (Activity) context;
    }

    public PayOrderDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipView = (TextView) findViewById(R.id.tv_tip);//收款提示
        ordersGrid = (GridView) findViewById(R.id.sahgv_orders);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        loadFailView = (TextView) findViewById(R.id.tv_load_fail_tip);

        loadFailView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // showFor set price and currency before show triggered this onCreate; the unpaid amount
        // shows 0 until the repayment info arrives.
        tipView.setText(String.format(getContext().getString(R.string.pay_order_tip), price, 0f, currency));

        orders = new ArrayList<Order>();

        // The adapter takes the currency now, so the field must already hold the value passed to
        // showFor.
        ordersAdapter = new OrderAdapter(getContext(), orders, currency);

        ordersGrid.setAdapter(ordersAdapter);
        ordersGrid.setOnItemClickListener(this);

        // The payment client is tied to the game id and user id from the CRM delegate and is
        // registered with the container activity below.
        payment = new GPCPayment(activity, IGGCRM.getIGGCRMDelegate().getGameId(), IGGCRM.getIGGCRMDelegate().getIGGId());

        payment.initialize(new GPCPayment.GPCPurchaseListener() {
            @Override
            public void onGPCPurchasePreparingFinished(GPCException e) {
                // On failure payReady stays false, so every later grid click only shows the wait
                // toast.
                if (e.isOccurred()) {
                    Log.d(TAG, "onIGGPurchasePreparingFinished error: " + e.getCode());
                    IGGToast.sharedInstance(getContext()).show(R.string.pay_init_error_tip);
                } else {
                    payReady = true;
                }
            }

            @Override
            public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem iggGameItem, GPCGameItem newItem, GPCSubscriptionPayload subscriptionPayload) {

            }

            @Override
            public void onGPCPurchaseStartingFinished(GPCException e, GPCGameItem gameItem, GPCSubscriptionPayload subscriptionPayload) {
                if (e.isOccurred()) {
                    IGGToast.sharedInstance(getContext()).show(R.string.pay_progress_error_tip);
                    loadingDialog.showFailure();
                }
            }

            @Override
            public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String productId) {
                IGGToast.sharedInstance(getContext()).show(R.string.purchase_fail_tip);
                loadingDialog.showFailure();
            }

            @Override
            public void onGPCPurchaseFailed(
                    GPCException iggException,
                    GPCPayment.GPCPurchaseFailureType iggPurchaseFailureType,
                    GPCPaymentClientPurchase iggPaymentClientPurchase
            ) {
                // Gateway and in-app purchase failures each get their own toast; any other type
                // shows none, but the loading dialog shows failure in every case.
                if (iggPurchaseFailureType == GPCPayment.GPCPurchaseFailureType.GPC_GATEWAY) {
                    IGGToast.sharedInstance(getContext()).show(R.string.purchase_success_but_fail_tip);
                } else if (iggPurchaseFailureType == GPCPayment.GPCPurchaseFailureType.IAB_PURCHASE) {
                    IGGToast.sharedInstance(getContext()).show(R.string.purchase_fail_tip);
                }
                loadingDialog.showFailure();
            }

            @Override
            public void onGPCPurchaseFinished(
                    GPCException iggException,
                    GPCPaymentClientPurchase iggPaymentClientPurchase,
                    GPCPaymentGatewayResult iggPaymentGatewayResult
            ) {
                IGGToast.sharedInstance(getContext()).show(R.string.pay_success_tip);
                loadingDialog.showSuccess();
                // The click that started this purchase set selectedIndex, so that order is flagged
                // paid and its cell is redrawn.
                orders.get(selectedIndex).setPay(true);
                ordersAdapter.notifyDataSetChanged();
            }
        });

        ((IGGContainerActivity) activity).setPayment(payment);

        loadOrders();
    }

    /**
     * The content view is set before the first show so that onCreate can find the views; because
     * the dialog is not cancelable, the back key does not close it.
     */
    public static PayOrderDialog create(Activity activity) {
        PayOrderDialog dialog = new PayOrderDialog(activity, R.style.pay_order_dialog);
        dialog.setContentView(R.layout.pay_order_layout);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Must run before the first show, because onCreate runs then and reads price and currency for
     * the tip and adapter and rmid for the order request.
     */
    public void showFor(float price, String currency, int rmid) {
        this.price = price;
        this.currency = currency;
        this.rmid = rmid;

        show();
    }


    /**
     * These three show methods switch among spinner, grid and retry text, and each one leaves
     * exactly one of the three visible.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ordersGrid.setVisibility(View.INVISIBLE);
        loadFailView.setVisibility(View.GONE);

    }

    private void showOrders() {
        progressBar.setVisibility(View.INVISIBLE);
        ordersGrid.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        progressBar.setVisibility(View.INVISIBLE);
        ordersGrid.setVisibility(View.INVISIBLE);
        loadFailView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when any order is still unpaid; an empty list gives false, so cancel then
     * destroys the payment without asking.
     */
    private boolean hasUnpaidOrders() {
        for (Order order : orders) {
            if (!order.isPay()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
            // This dialog is dismissed in either case; with unpaid orders the payment is destroyed
            // only once the confirm dialog closes without back, and the back listener shows this dialog again.
            if (hasUnpaidOrders()) {
                final ConfirmDialog confirmDialog = ConfirmDialog.create(getContext());
                // A one-element array lets the listeners, which can only capture final locals,
                // record whether back was chosen.
                final boolean[] backChosen = {false};
                confirmDialog.setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backChosen[0] = true;
                        confirmDialog.dismiss();
                        show();
                    }
                });
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!backChosen[0]) {
                            payment.destroy();
                        }
                    }
                });
                confirmDialog.show();
            } else {
                payment.destroy();
            }

            dismiss();
        }

        // The retry text reloads the pay items for the same rmid.
        if (viewId == R.id.tv_load_fail_tip) {
            loadOrders();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IGGLogUtils.printInfo("sum:" + String.format(getContext().getString(R.string.sum), orders.get(position).getPayItem().getPrice()));

        IGGLogUtils.printInfo("id:" + orders.get(position).getPayItem().getId());

        // Purchases are refused until initialization has succeeded, though the two log lines above
        // still run.
        if (!payReady) {
            IGGToast.sharedInstance(getContext()).show(R.string.wait_pay_init_finish);
            return;
        }

        loadingDialog = LoadingDialog.create(getContext());

        loadingDialog.show();

        loadingDialog.showProgress();

        selectedIndex = position;

        // Buys the chosen pay item, passing rmid as a string; the result arrives through the
        // listener set up in onCreate.
        payment.fraudPay(orders.get(position).getPayItem().getId(), String.valueOf(rmid), null);
    }


    private void loadOrders() {

        // The spinner covers the grid until the request answers.
        showLoading();

        DataManager.getInstance().getTicketModel().requestRepaymentInfo(rmid, new
                RepaymentInfoCallback() {
                    @Override
                    public void onRepaymentInfo(GPCException exception, final RepaymentInfo info) {
                        if (exception != null) {
                            IGGLogUtils.printInfo("resultCode:" + exception.getCode());
                        }
                        if (info != null) {
                            // New orders are appended in pay-item order, so grid positions match
                            // the indexes that selectedIndex uses.
                            List<PayItem> paylist = info.getPaylist().getAndroid();

                            for (PayItem payItem : paylist) {
                                Order order = new Order();
                                order.setPayItem(payItem);
                                orders.add(order);
                            }

                            // The callback may arrive off the main thread, so view changes go
                            // through the activity's UI thread; the tip now shows the unpaid
                            // amount from the response.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOrders();
                                    tipView.setText(String.format(getContext().getString(R.string.pay_order_tip), price, info.getUnpay(), currency));
                                    ordersAdapter.notifyDataSetChanged();
                                }
                            });

                        } else {
                            // A final copy that the Runnable can capture.
                            final GPCException innerException = exception;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOrders();
                                    // A null exception gives an empty code, which matches none of
                                    // the known codes, so the dialog just closes.
                                    String errorCode = innerException != null ? innerException.getCode() : "";
                                    if ("260607".equals(errorCode)) {
                                        // 订单已完成，不需要再付款
                                        IGGToast.sharedInstance(activity).show(R.string.repayment_completed);
                                    }
                                    if ("260608".equals(errorCode)) {
                                        // 订单已取消，不需要再付款
                                        IGGToast.sharedInstance(activity).show(R.string.repayment_canceled);
                                    }
                                    if ("260609".equals(errorCode)) {
                                        // 付款记录已不存在
                                        IGGToast.sharedInstance(activity).show(R.string.record_not_exist);
                                    }

                                    // Without repayment info the dialog closes whatever the code
                                    // is.
                                    dismiss();
                                }
                            });


                        }
                    }

                    @Override
                    public void onError(GPCException exception, Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A request error leaves the dialog open on the retry text instead
                                // of closing it.
                                showLoadFailed();
                            }
                        });
                    }
                }
        );
    }
}
