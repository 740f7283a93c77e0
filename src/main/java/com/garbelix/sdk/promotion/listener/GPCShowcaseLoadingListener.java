package com.garbelix.sdk.promotion.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.promotion.bean.GPCShowcase;

/**
 * Told when a showcase load ends.
 */
public interface GPCShowcaseLoadingListener {

    /** showcase: null when none could be loaded. */
    void onShowcaseLoaded(GPCException exception, GPCShowcase showcase);
}
