/*
 * Talks to the friend service for two operations: fetching players the current user may know, and
 * uploading the user's contacts from an external network. Both build a parameter map with the
 * access token, device id and a Unix-seconds timestamp. They sign the same values, joined in
 * alphabetical key order, with a lowercase MD5 hex digest, and send them to the "friend" base URL
 * from local config. Results come back only through listener callbacks, and transport errors are
 * remapped to module-specific codes. Per-user SharedPreferences hold the suggestion ETag and
 * cached body, and, per network, a JSON array of uploaded user ids used to skip repeats.
 */
package com.garbelix.sdk.account.socialcircle;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPCSocialCircle {

    public static final String logTag = "GPCSocialCircle";

    /**
     * Local result codes, passed as the third argument of GPCExceptionUtils.instantiatedException;
     * 100 to 103 are reported by registerFriends and 104 by findPeoplePlayerMayKnow when the reply
     * cannot be parsed.
     */
    public final static int registerMissingNetworkCode = 100;
    public final static int registerNoFriendsCode = 101;
    public final static int registerAddFailedCode = 102;
    public final static int registerExceptionCode = 103;
    public final static int findParseErrorCode = 104;

    /**
     * The preferences file name is this prefix plus the session user id, so each player keeps a
     * separate ETag, suggestion cache and upload list.
     */
    public static final String preferencesPrefix = "social_circle_";
    /**
     * Joined with a network name, this gives the key of a JSON array string of the uniqueId values
     * already uploaded for that network.
     */
    public static final String lastUploadKeyPrefix = "last_upload_users_";
    public static final String findPeopleValueKey = "find_people_player_may_know_value";
    public static final String findPeopleEtagKey = "find_people_player_may_know_etag";

    public ILegacyServiceClient serviceClient;
    /**
     * Context, session and device id are read through the proxy at each call, so a proxy set with
     * setProxy applies from the next request or preference lookup on.
     */
    public GPCSocialCircleCompatProxy proxy = new GPCSocialCircleCompatDefaultProxy();

    // region GPCSocialCircle implementation
    public GPCSocialCircle() {
        this.serviceClient = Factory.serviceFactory().createService();
    }

    /**
     * Only builds a finder from the current session and the given network; no request is sent
     * here.
     */
    public GPCAccountRelationshipFinder findFriendsComeFrom(GPCAcceptedNetwork network) {
        return new GPCAccountRelationshipFinder(this.proxy.playerSession(), network);
    }

    /**
     * Find players who you may know.
     *
     * This method is auto decide use etag or not.
     */
    public void findPeoplePlayerMayKnow(final GPCSocialCircleListener listener) {
        // The ETag saved from the last changed reply, or an empty string when none was saved, is
        // sent with the request so the service can report that nothing changed.
        SharedPreferences pref = this.proxy.getContext().getSharedPreferences(GPCSocialCircle.preferencesPrefix + this.proxy.playerSession().getUserId(), 0);
        String valueETag = pref.getString(GPCSocialCircle.findPeopleEtagKey, "");

        LogUtils.i(GPCSocialCircle.logTag, "valueETag:" + valueETag);

        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", this.proxy.playerSession().getAccesskey());

        // Milliseconds are divided down to whole seconds, e.g. 12345678 ms gives "12345".
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        parameters.put("timestamp", timestamp);
        parameters.put("device_id", this.proxy.getDeviceId());

        // Each value here also goes into the parameter map, so the two must be changed together;
        // keys appear in alphabetical order.
        String rawData = "access_token="+this.proxy.playerSession().getAccesskey()+"&device_id="+ this.proxy.getDeviceId()+"&timestamp="+timestamp;

        LogUtils.i(GPCSocialCircle.logTag, "sign UP:" + new MD5().getMD5ofStr(rawData));
        // Locale.US keeps the lowercasing of the hex letters independent of the device locale.
        String sign = new MD5().getMD5ofStr(rawData).toLowerCase(Locale.US);
        LogUtils.i(GPCSocialCircle.logTag, "sign:" + sign);

        parameters.put("sign", sign);

        String serviceUrl = ModulesManager.getLocalConfigManager().getGeneralUrl("friend").URL();
        String endPoint = "/suggest/get";

        this.serviceClient.getRequest(serviceUrl + endPoint, parameters, valueETag, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.GetRequestWithETagListener() {
            @Override
            public void onFinished(GPCException exception, boolean isSourceUpdate, String returnedETag, String ret) {

                LogUtils.i(GPCSocialCircle.logTag, "retETag:" + returnedETag);

                // Only a none exception leads to parsing; any other error is remapped by
                // toFindException and the listener gets a null list.
                if (exception.isNone()) {
                    try {
                        SharedPreferences pref;

                        String actualRet;

                        LogUtils.i(GPCSocialCircle.logTag, "isSourceUpdate:" + isSourceUpdate);

                        if (isSourceUpdate) {
                            // source changed: cache the new etag and value
                            pref = GPCSocialCircle.this.proxy.getContext().getSharedPreferences(GPCSocialCircle.preferencesPrefix + GPCSocialCircle.this.proxy.playerSession().getUserId(), 0);
                            // The new ETag and body are committed before parsing, so a body that
                            // then fails to parse stays cached and is read again on a later
                            // unchanged reply.
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(GPCSocialCircle.findPeopleEtagKey, returnedETag);
                            editor.putString(GPCSocialCircle.findPeopleValueKey, ret);
                            editor.commit();
                            actualRet = ret;
                        } else {
                            // not changed: use the cached value

                            pref = GPCSocialCircle.this.proxy.getContext().getSharedPreferences(GPCSocialCircle.preferencesPrefix + GPCSocialCircle.this.proxy.playerSession().getUserId(), 0);
                            // With nothing cached this returns an empty string, which JSONObject
                            // cannot parse, so the request ends in the catch with code 104.
                            actualRet = pref.getString(GPCSocialCircle.findPeopleValueKey, "");
                        }

                        LogUtils.i(GPCSocialCircle.logTag, "ret:" + actualRet);

                        JSONObject json = new JSONObject(actualRet);

                        // A missing "error" object throws into the catch; a non-zero code from the
                        // body is passed through as the third argument under "112007".
                        int errorCode = json.getJSONObject("error").getInt("code");
                        if (errorCode == 0) {
                            List<GPCSocialCircleSuggestion> suggestions = new ArrayList<GPCSocialCircleSuggestion>();
                            // Only version 1 is parsed; any other version still reports success,
                            // with an empty list.
                            int version = json.getJSONObject("data").getInt("_version");

                            if (version == 1) {
                                JSONArray array = json.getJSONObject("data").getJSONArray("suggest_list");
                                int arrayCount = array.length();
                                for (int i = 0; i < arrayCount; ++i) {
                                    JSONObject item = array.getJSONObject(i);
                                    GPCSocialCircleSuggestion s = new GPCSocialCircleSuggestion();
                                    // A missing user_id, connection, type or nickname field throws
                                    // and drops the whole list, reporting parse error 104 instead
                                    // of partial results.
                                    s.setUserId(item.getString("user_id"));
                                    List<GPCSocialCircleSuggestion.Connection> conList = new ArrayList<GPCSocialCircleSuggestion.Connection>();

                                    JSONArray conArray = item.getJSONArray("connection");
                                    int conCount = conArray.length();
                                    for (int k = 0; k < conCount; ++k) {
                                        JSONObject conItem = conArray.getJSONObject(k);
                                        GPCAcceptedNetwork network = new GPCAcceptedNetwork();
                                        // The connection type string becomes the name of a new
                                        // GPCAcceptedNetwork, so later comparisons against
                                        // networks work by name only.
                                        network.name = conItem.getString("type");
                                        conList.add(new GPCSocialCircleSuggestion.Connection(network, conItem.getString("nickname")));
                                    }
                                    s.setConnections(conList);
                                    suggestions.add(s);
                                }
                            }
                            listener.onFindingFinished(GPCException.noneException(), suggestions);
                        } else {
                            listener.onFindingFinished(GPCExceptionUtils.instantiatedException("112007", "10", errorCode), null);
                        }
                    } catch (Exception e) {
                        LogUtils.e(GPCSocialCircle.logTag, "", e);
                        listener.onFindingFinished(GPCExceptionUtils.instantiatedException("112009", "10", GPCSocialCircle.findParseErrorCode), null);
                    }
                } else {
                    listener.onFindingFinished(toFindException(exception), null);
                }
            }
        });
    }

    /**
     * Register a bunch of contacts from 3rd party sns to gpc server.
     */
    public void registerFriends(final GPCAcceptedNetwork network, ArrayList<GPCAcceptedNetworkUser> users, final GPCSocialCircleListener listener) {
        // The network name is both the type parameter and part of the upload-cache key, so a null
        // network or empty name is rejected before anything else.
        if (network == null || TextUtils.isEmpty(network.name)) {
            listener.onRegisteringFinished(GPCExceptionUtils.instantiatedException("112005", "10", GPCSocialCircle.registerMissingNetworkCode));
            return;
        }

        // Users whose uniqueId is already stored for this network are dropped. If the input is
        // empty or every user was uploaded before, code 101 is reported and no request is sent.
        final ArrayList<GPCAcceptedNetworkUser> friends = excludeUploadedUsers(network.name, users);

        if (friends == null || friends.size() == 0) {
            listener.onRegisteringFinished(GPCExceptionUtils.instantiatedException("112006", "10", GPCSocialCircle.registerNoFriendsCode));
            return;
        }

        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", network.name);
        parameters.put("access_token", this.proxy.playerSession().getAccesskey());


        String timestamp = "" + System.currentTimeMillis() / 1000L;
        parameters.put("timestamp", timestamp);
        parameters.put("device_id", this.proxy.getDeviceId());
        // Serialized once so the map and the signed string carry exactly the same text.
        String platform_friends = GPCAcceptedNetworkUser.convertArrayToJson(friends);
        parameters.put("platform_friends", platform_friends);

        //access_token=[value1]&device_id=[value2]&platform_friends=[value3]&timestamp=[value4]&type=[value5]
        String rawData = "access_token="+this.proxy.playerSession().getAccesskey()+"&device_id="+ this.proxy.getDeviceId()+"&platform_friends="+platform_friends+"&timestamp="+timestamp+"&type="+network.name;

        LogUtils.i(GPCSocialCircle.logTag, "sign UP:" + new MD5().getMD5ofStr(rawData));
        String sign = new MD5().getMD5ofStr(rawData).toLowerCase(Locale.US);
        LogUtils.i(GPCSocialCircle.logTag, "sign:" + sign);

        parameters.put("sign", sign);

        String serviceUrl = ModulesManager.getLocalConfigManager().getGeneralUrl("friend").URL();
        String endPoint = "/platform_friend/add";
        this.serviceClient.postRequest(serviceUrl + endPoint, parameters, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException exception, Integer responseCode, String responseBody) {

                // Only a none exception from the client leads to reading the body; other errors go
                // through toRegisterException.
                if (exception.isNone()) {
                    try {
                        JSONObject json = new JSONObject(responseBody);

                        int errorCode = json.getJSONObject("error").getInt("code");
                        if (errorCode == 0) {
                            // Ids are stored only after the server returns code 0, so users from a
                            // failed upload are sent again on the next call.
                            saveUploadedUsers(friends, network);
                            listener.onRegisteringFinished(GPCException.noneException());
                        } else {
                            // Unlike the find path, the server's own non-zero code is not passed
                            // on; every such reply becomes code 102.
                            listener.onRegisteringFinished(GPCExceptionUtils.instantiatedException("112001", "10", GPCSocialCircle.registerAddFailedCode));
                        }
                    } catch (Exception e) {
                        // Also reached when the body is not JSON or lacks error.code.
                        listener.onRegisteringFinished(GPCExceptionUtils.instantiatedException("112003", "10", GPCSocialCircle.registerExceptionCode));
                    }
                } else {
                    listener.onRegisteringFinished(toRegisterException(exception));
                }
            }
        });
    }

    public void setProxy(GPCSocialCircleCompatProxy proxy) {
        this.proxy = proxy;
    }

    // region Helpers
    public final boolean isUploadedUser(String networkName, String uniqueId) {
        try {
            SharedPreferences pref = proxy.getContext().getSharedPreferences(preferencesPrefix + proxy.playerSession().getUserId(), 0);

            JSONArray array = new JSONArray(pref.getString(lastUploadKeyPrefix + networkName, "[]"));

            int arrayCount = array.length();
            for (int i = 0; i < arrayCount; ++i) {
                if (array.getString(i).equals(uniqueId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(GPCSocialCircle.logTag, "", e);
        }

        return false;
    }

    /**
     * Appends the given ids to the stored array without removing duplicates and commits. A null or
     * empty list returns without touching preferences. Failures are only logged, so the caller
     * still reports success.
     */
    public final void saveUploadedUsers(ArrayList<GPCAcceptedNetworkUser> users, GPCAcceptedNetwork network) {
        if (users == null || users.size() <= 0) {
            return;
        }

        try {
            SharedPreferences pref = proxy.getContext().getSharedPreferences(preferencesPrefix + proxy.playerSession().getUserId(), 0);

            JSONArray array = new JSONArray(pref.getString(lastUploadKeyPrefix + network.name, "[]"));

            for (GPCAcceptedNetworkUser item : users) {
                array.put(item.uniqueId);
            }
            pref.edit().putString(lastUploadKeyPrefix + network.name, array.toString()).commit();
        } catch (Exception e) {
            LogUtils.e(GPCSocialCircle.logTag, "", e);
        }
    }

    /**
     * Returns a new list in input order, never null; a null input throws inside the try and yields
     * an empty list.
     */
    public final ArrayList<GPCAcceptedNetworkUser> excludeUploadedUsers(String networkName, ArrayList<GPCAcceptedNetworkUser> users) {
        ArrayList<GPCAcceptedNetworkUser> friendsCopy = new ArrayList<GPCAcceptedNetworkUser>();

        try {
            for (GPCAcceptedNetworkUser user : users) {
                if (!isUploadedUser(networkName, user.uniqueId)) {
                    friendsCopy.add(user);
                }
            }
        } catch (Exception e) {
            LogUtils.e(GPCSocialCircle.logTag, "", e);
        }

        return friendsCopy;
    }

    /**
     * Keeps the original code as the underlying exception and picks a register code by its numeric
     * value. For example "5001" gives "112003"/"20", and "4000" or "6000" give "112002"/"32".
     * Anything else, including a code that is not a number and so stays 0, gives "112001"/"10".
     */
    public final GPCException toRegisterException(GPCException src) {
        GPCException output = GPCException.exception("" + src.getCode());

        int responseCode = 0;

        try {
            responseCode = Integer.valueOf(src.getCode());
        } catch (Exception e) {
            LogUtils.e(GPCSocialCircle.logTag, "", e);
        }

        switch (responseCode) {
            case 4000:
            case 6000:
                return GPCException.exception("112002", "32").underlyingException(output);
            case 5001:
            case 5000:
                return GPCException.exception("112003", "20").underlyingException(output);
            default:
                return GPCException.exception("112001", "10").underlyingException(output);
        }
    }

    /**
     * Same table as toRegisterException with the find codes: 4000 or 6000 give "112008", 5000 or
     * 5001 give "112009", and everything else gives "112007".
     */
    public final GPCException toFindException(GPCException src) {
        GPCException output = GPCException.exception("" + src.getCode());

        int responseCode = 0;

        try {
            responseCode = Integer.valueOf(src.getCode());
        } catch (Exception e) {
            LogUtils.e(GPCSocialCircle.logTag, "", e);
        }

        switch (responseCode) {
            case 4000:
            case 6000:
                return GPCException.exception("112008", "32").underlyingException(output);
            case 5001:
            case 5000:
                return GPCException.exception("112009", "20").underlyingException(output);
            default:
                return GPCException.exception("112007", "10").underlyingException(output);
        }
    }
    // endregion
}
