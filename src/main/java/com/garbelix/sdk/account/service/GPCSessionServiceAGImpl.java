/*
 * Exchanges an access key for a web SSO token with one POST to the gateway, sending the game id
 * and the key. The answer's error code decides the outcome, and the token is built from the data
 * object with the same access key attached. Once a response has arrived, each outcome also reports
 * whatever trace id could be read from it.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.service.request.prefixe.GPCSDKServiceCall;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Session calls over the API gateway: a web SSO token for an access key.
 */
public class GPCSessionServiceAGImpl {
    public static final String TAG = "GPCSessionServiceAGImpl";

    public void requestSSOToken(final String accessKey, final RequestSSOTokenListener listener) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        parameters.put("access_token", accessKey);
        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder("/account/sso_token")
                .heads(null)
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener() {
                    @Override
                    public void onFinished(GPCException exception, String response, GPCServiceRequest.ResponseExtraData extraData) {
                        if (exception.isOccurred()) {
                            // A transport failure has no answer to read, so the trace id is empty.
                            listener.onFinished(exception, null, "");
                            return;
                        }
                        // Set before parsing, so a later server or parse failure can still report
                        // the trace id if it was read.
                        String traceId = "";
                        try {
                            JSONObject root = new JSONObject(response);
                            traceId = root.optString("trace_id", "");
                            int code = root.getJSONObject("error").getInt("code");
                            if (code != 0) {
                                // A non-zero code becomes the exception itself, and no token is
                                // returned.
                                listener.onFinished(GPCException.exception(code + ""), null, traceId);
                                return;
                            }
                            listener.onFinished(GPCException.noneException(),
                                    GPCSSOToken.createFormJsonForAccessKeyReponse(accessKey, root.getJSONObject("data")), traceId);
                        } catch (Exception e) {
                            // Parse failures give exception 5001 with whatever trace id was read.
                            LogUtils.e(TAG, "", e);
                            listener.onFinished(GPCException.exception("5001"), null, traceId);
                        }
                    }
                });
        new GPCSDKServiceCall().call(builder.build());
    }
}
