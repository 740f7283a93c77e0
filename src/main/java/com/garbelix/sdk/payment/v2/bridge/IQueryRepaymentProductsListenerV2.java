/*
 * The V2 product query answer; its flag is named unknownResult, not repaid.
 */
package com.garbelix.sdk.payment.v2.bridge;

import java.util.List;

public interface IQueryRepaymentProductsListenerV2 {
    void onQueried(GPCExceptionV2 exception, boolean unknownResult, List<GPCProductV2> products);
}
