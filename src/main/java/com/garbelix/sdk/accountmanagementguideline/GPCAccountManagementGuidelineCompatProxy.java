package com.garbelix.sdk.accountmanagementguideline;

import com.garbelix.sdk.account.GPCSession;

/**
 * What the guideline needs from its host: the session of the player to manage.
 */
public interface GPCAccountManagementGuidelineCompatProxy {
    /**
     * The guideline acts on whichever session this returns.
     */
    GPCSession playerSession();
}
