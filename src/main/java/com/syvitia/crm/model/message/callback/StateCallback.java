/*
 * Main-thread result of MessageModel.loadState.
 */
package com.syvitia.crm.model.message.callback;

import com.syvitia.crm.model.message.bean.State;

public interface StateCallback {
    void onLoaded(State state);

    /**
     * Gets either the server's error code as the exception message or the failure itself.
     */
    void onFailed(Exception e);
}
