/*
 * Turns a GPCServiceRequest into an HTTPRequest and runs it through HTTPEngine on a task handed to
 * NetworkExcutor, so call returns before the response arrives. Headers are layered in a fixed
 * order: defaults first, then the signed common heads, then the request's own heads, so a later
 * layer overrides an earlier one with the same name. For POST, the parameters become form fields
 * unless there is a body, in which case they go in the query and the body is sent as JSON; any
 * other method puts them in the query.
 */
package com.garbelix.sdk.service.request.prefixe;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.service.network.http.HTTPEngine;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.util.MD5;

import org.json.JSONObject;

/**
 * Sends a GPCServiceRequest with the default and common heads; the listener is called on a
 * network thread.
 */
public class GPCSDKServiceCall {

    public void call(final GPCServiceRequest request) {
        final HTTPRequest http = new HTTPRequest();
        http.method = request.method.name();
        http.url = request.url;
        http.headers.putAll(new GPCDefaultRequestHeaders().getHeaders());
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // A null game id gives an empty hash here, and that value becomes the last part of the
        // signed content.
        String gameIdMD5 = gameId == null ? "" : new MD5().getMD5ofStr(gameId).toLowerCase();
        // The signature covers only the path and parameters, not the JSON body; "2.9" is what the
        // server receives as x-gpc-version.
        http.headers.putAll(new ServiceCallDefaultCommonHeadsBuilder(gameId, gameIdMD5, "2.9").build(request.path, request.parameters));
        // Per-request heads go in last so they can replace any default or signed head.
        http.headers.putAll(request.heads);
        if (request.method == GPCServiceRequest.RequestMethod.POST) {
            if (request.body != null) {
                http.query.putAll(request.parameters);
                http.jsonBody = new JSONObject(request.body).toString();
            } else {
                http.form.putAll(request.parameters);
            }
        } else {
            http.query.putAll(request.parameters);
        }
        NetworkExcutor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener receives the error, the body text, and the status code with the
                // headers, all on the executor's thread.
                HTTPResponse response = HTTPEngine.perform(http, null);
                if (request.listener != null) {
                    request.listener.onFinished(response.getError(), response.getBody().getString(),
                            new GPCServiceRequest.ResponseExtraData(response.getCode(), response.getHeaders()));
                }
            }
        });
    }
}
