package com.garbelix.sdk.realname;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

/**
 * A nonzero updatedTimeMillis means the result is an older backup.
 */
public interface GPCVerificationStateListener {
    /**
     * @param updatedTimeMillis 0 for a fresh result, else the save time of the backup returned
     */
    void onResult(GPCException exception, GPCRealNameVerificationResult result, long updatedTimeMillis);
}
