package com.garbelix.sdk.service.request.client;

import org.json.JSONObject;

public interface ServiceClientResponseListener {
    /** error.code was 0; the whole answer, its "data" inside. */
    void onSuccess(JSONObject response);

    /** error.code was not 0; the answer's "error". */
    void onBusinessError(int code, JSONObject reason);

    /** No usable answer: a transport code, or 5001 for an unreadable one. */
    void onFail(int errorCode);
}
