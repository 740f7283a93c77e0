/*
 * Receives the outcome of a repayment-info request; both methods get a GPCException, and onError
 * also gets the thrown Exception.
 */
package com.syvitia.crm.model.ticket.callback;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.crm.model.ticket.bean.RepaymentInfo;

public interface RepaymentInfoCallback {
    void onRepaymentInfo(GPCException exception, RepaymentInfo info);

    void onError(GPCException exception, Exception e);
}
