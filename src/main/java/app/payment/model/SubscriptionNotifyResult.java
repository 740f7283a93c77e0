/*
 * Pairs a message with a result state. isSuccess is true only for SUCCESS, so a null state counts
 * as not successful.
 */
package app.payment.model;

import com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResultState;

public class SubscriptionNotifyResult {
    public String message;
    public GPCNotifySubscriptionResultState resultState;

    public boolean isSuccess() {
        return resultState == GPCNotifySubscriptionResultState.SUCCESS;
    }
}
