/*
 * Receives the promotion service once initialization ends, together with its error.
 */
package com.garbelix.sdk.promotion.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.promotion.GPCPromotionService;

public interface GPCInitializationListener {

    void onInitializeFinished(GPCException exception, GPCPromotionService service);
}
