/*
 * Answers a repayment product query with an error, the repaid flag and the products.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCProduct;

import java.util.List;

public interface IQueryRepaymentProductsListener {
    void onQueried(GPCException exception, boolean repaid, List<GPCProduct> products);
}
