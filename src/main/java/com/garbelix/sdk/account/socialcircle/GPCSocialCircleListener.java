/*
 * Receives the results of finding suggestions and of registering, each with its error.
 */
package com.garbelix.sdk.account.socialcircle;

import com.garbelix.sdk.error.GPCException;

import java.util.List;

public interface GPCSocialCircleListener {
    void onFindingFinished(GPCException exception, List<GPCSocialCircleSuggestion> suggestions);

    void onRegisteringFinished(GPCException exception);
}
