/*
 * Ends an approval notification; the error is its only result.
 */
package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;

public interface ApprovalAppNotifyListener {
    void onComplete(GPCException error);
}
