package com.garbelix.sdk.payment.v2.bridge;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.payment.GPCRepaymentCompatProxy;

/**
 * The second form of the repayment API, which the help pages' bridge also takes.
 */
public interface IGPCRepaymentV2 {
    void initialize(Activity activity, IGPCRepaymentListenerV2 listener);

    /**
     * Ends what initialize set up.
     */
    void destroy();

    /**
     * Forward the host Activity's results here; the boolean is its answer.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void setRepaymentCompatProxy(GPCRepaymentCompatProxy compatProxy);

    void queryProducts(IQueryRepaymentProductsListenerV2 listener);

    void repay(GPCRepaymentItemV2 item);
}
