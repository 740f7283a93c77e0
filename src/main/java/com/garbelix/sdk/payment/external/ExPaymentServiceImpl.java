/*
 * Implements ExPaymentService, which declares no methods, so this class has an empty body.
 */
package com.garbelix.sdk.payment.external;

public class ExPaymentServiceImpl implements ExPaymentService {
}
