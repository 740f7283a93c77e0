/*
 * Loads the player's message state through DataManager.request, which sends only the player's ids,
 * and reports either the state or one failure.
 */
package com.syvitia.crm.model.message;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.message.bean.State;
import com.syvitia.crm.model.message.callback.StateCallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The player's message state (tickets and their states).
 */
public class MessageModel {

    public void loadState(final StateCallback callback) {
        DataManager.request("/crm/message/state", new HashMap<String, String>(), new DataManager.Reply() {
            @Override
            public void onData(JSONObject data) {
                // A body without "data" passes null, so State.fromJson throws and this ends in
                // onFailed.
                callback.onLoaded(State.fromJson(data));
            }

            @Override
            public void onError(GPCException exception) {
                // The server's error code becomes the exception message, so server errors and
                // failures share one callback.
                callback.onFailed(new Exception(exception.getCode()));
            }

            @Override
            public void onFailure(GPCException exception, Exception e) {
                callback.onFailed(e);
            }
        });
    }
}
