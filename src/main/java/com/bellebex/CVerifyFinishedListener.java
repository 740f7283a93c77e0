package com.bellebex;

import com.android.billingclient.api.Purchase;

/**
 * Told when the server has answered the verification of a purchase, with the code it answered.
 */
public interface CVerifyFinishedListener {
    /**
     * Called once the server has answered for this purchase.
     */
    void onVerifyFinished(Purchase purchase, int errorCode);
}
