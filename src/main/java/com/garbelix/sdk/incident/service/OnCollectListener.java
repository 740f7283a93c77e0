package com.garbelix.sdk.incident.service;

import com.garbelix.sdk.error.GPCException;

/**
 * Reports the end of one IncidentService.collect call.
 */
public interface OnCollectListener {

    /** result: the server's answer, or what went wrong. */
    void onFinished(GPCException exception, String result);
}
