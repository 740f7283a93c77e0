/*
 * Repayment is tied to an Activity. It starts with initialize, which takes the Activity and a
 * listener. Activity results come in through onActivityResult, and destroy ends it. Products are
 * queried and repaid through a listener and a GPCRepaymentItem.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;

/**
 * Repaying orders charged back (fraud repayment), as the help pages offer it.
 */
public interface IGPCRepayment {

    void initialize(Activity activity, IGPCRepaymentListener listener);

    void destroy();

    /**
     * Takes the request code, result code and Intent of an activity result and returns a boolean.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Replaces the source of the user id whose orders are repaid; GPCRepaymentDefaultCompatProxy
     * reads it from the current session.
     */
    void setRepaymentCompatProxy(GPCRepaymentCompatProxy compatProxy);

    void queryProducts(IQueryRepaymentProductsListener listener);

    void repay(GPCRepaymentItem repaymentItem);
}
