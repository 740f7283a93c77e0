package com.garbelix.sdk.account.socialcircle;

import android.content.Context;

import com.garbelix.sdk.account.GPCSession;

/**
 * What the social circle needs from the rest of the SDK.
 */
public interface GPCSocialCircleCompatProxy {
    /**
     * The default implementation returns null while no session exists.
     */
    GPCSession playerSession();

    Context getContext();

    String getDeviceId();
}
