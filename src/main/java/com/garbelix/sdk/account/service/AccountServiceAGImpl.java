/*
 * Implements each account call as a POST to a gateway path, built by one private helper from a
 * parameter map that always starts with the game id and the device id. Calls that need a
 * third-party profile add its platform and JSON, and calls tied to a session add the access token.
 * Most calls hand the listener straight to the request, so the caller parses the answer. The
 * access-key check and the bind call wrap it, reading the error code and data object themselves
 * and turning transport, server and parse failures into distinct exceptions.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestAGBuilder;
import com.garbelix.sdk.service.request.prefixe.GPCSDKServiceCall;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * AccountService over the API gateway. Every call is a POST with the game id and the device id;
 * third-party calls add the platform and the profile's JSON.
 */
public class AccountServiceAGImpl implements AccountService {
    public static final String TAG = "AccountServiceAGImpl";

    @Override
    public void requestVerifyAccessKey(String accessKey, final VerifyAccessKeyListener listener) {
        HashMap<String, String> parameters = commonParameters();
        parameters.put("access_token", accessKey);
        post("/account/access_token/verify", parameters, new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String response, GPCServiceRequest.ResponseExtraData extraData) {
                // A transport failure is passed through unchanged, with pass false and no data.
                if (exception.isOccurred()) {
                    listener.onComplete(exception, false, null);
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response);
                    int code = root.getJSONObject("error").getInt("code");
                    // A non-zero server code is not reported as an error: the listener gets no
                    // exception but pass false, so a rejected key can be told apart from a failed
                    // request.
                    if (code != 0) {
                        listener.onComplete(GPCException.noneException(), false, null);
                        return;
                    }
                    // On success the listener gets the data object re-serialised as JSON text, not
                    // the whole answer.
                    listener.onComplete(GPCException.noneException(), true, root.getJSONObject("data").toString());
                } catch (Exception e) {
                    // Unparseable JSON or a missing error or data field ends up here and is
                    // reported as exception 5001.
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(GPCException.exception("5001"), false, null);
                }
            }
        });
    }

    @Override
    public void checkDeviceHasBind(GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        post("/account/binding/guest", commonParameters(), listener);
    }

    @Override
    public void checkThirdPartyAccountHasBind(GPCThirdPartyAuthorizationProfile profile,
                                              GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        post("/account/binding/platform", platformParameters(profile), listener);
    }

    @Override
    public void createAndLoginWithDevice(GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        post("/account/member/guest", commonParameters(), listener);
    }

    @Override
    public void createAndLoginWithThirdPartyAuthorization(GPCThirdPartyAuthorizationProfile profile,
                                                          GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        post("/account/member/platform", platformParameters(profile), listener);
    }

    @Override
    public void loginAsGuest(GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        post("/account/access_token/guest", commonParameters(), listener);
    }

    @Override
    public void loginWithThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile,
                                           GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        post("/account/access_token/platform", platformParameters(profile), listener);
    }

    @Override
    public void bindToThirdPartyAccount(String accessKey, final GPCThirdPartyAuthorizationProfile profile,
                                        final BindThirdPartyAccountListener listener) {
        // The bind needs both the profile fields and the access token of the account being bound
        // to.
        HashMap<String, String> parameters = platformParameters(profile);
        parameters.put("access_token", accessKey);
        post("/account/binding/bind", parameters, new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String response, GPCServiceRequest.ResponseExtraData extraData) {
                if (exception.isOccurred()) {
                    // A transport failure is wrapped in 111301, with the original kept as the
                    // underlying exception, so callers can tell it from a server rejection.
                    listener.onComplete(GPCException.exception("111301", "20").underlyingException(exception), null, null);
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response);
                    int code = root.getJSONObject("error").getInt("code");
                    if (code != 0) {
                        // The server's own code is carried as the underlying exception beneath
                        // 111304; for example, code 7 gives 111304 over exception "7".
                        listener.onComplete(GPCException.exception("111304", "20")
                                .underlyingException(GPCException.exception(code + "")), null, null);
                        return;
                    }
                    JSONObject data = root.getJSONObject("data");
                    // On success the user id is read from data, and the binding profile is built
                    // from the same data object.
                    listener.onComplete(GPCException.noneException(), data.getString("user_id"),
                            GPCUserBindingProfile.fromJson(data));
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    // Parse failures are reported as 111305 over 5001.
                    listener.onComplete(GPCException.exception("111305", "10")
                            .underlyingException(GPCException.exception("5001")), null, null);
                }
            }
        });
    }

    @Override
    public void requestUserProfile(String accessKey, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        HashMap<String, String> parameters = commonParameters();
        parameters.put("access_token", accessKey);
        post("/account/profile", parameters, listener);
    }

    /**
     * A new map is built for each call, so callers can add keys without affecting other requests;
     * the game id comes from the current configuration and the device id is the guest device id.
     */
    private HashMap<String, String> commonParameters() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        parameters.put("device_id", ModulesManager.dataCenterModule().getGuestDeviceId());
        return parameters;
    }

    /**
     * Adds the platform and the serialised profile on top of the common pair, giving four keys.
     */
    private HashMap<String, String> platformParameters(GPCThirdPartyAuthorizationProfile profile) {
        HashMap<String, String> parameters = commonParameters();
        parameters.put("platform", profile.getPlatform());
        parameters.put("profile", profile.toJson());
        return parameters;
    }

    private void post(String path, HashMap<String, String> parameters,
                      GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // No extra headers are set, and the listener passed in here receives the raw result.
        GPCServiceRequest.Builder builder = new GPCServiceRequestAGBuilder(path)
                .heads(null)
                .parameters(parameters)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(listener);
        // Each request goes through a new service call, and the listener runs when that call
        // finishes.
        new GPCSDKServiceCall().call(builder.build());
    }
}
