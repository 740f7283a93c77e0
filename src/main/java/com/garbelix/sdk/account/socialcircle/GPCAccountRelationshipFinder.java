/*
 * Asks the account service which user ids are bound to given third-party ids on one network and
 * reports them through a listener. Both find overloads funnel into requestFinding, which checks
 * the session, then posts the access key, game id, network name and ids to GetMIDBy3rdIdBatch. The
 * reply is parsed in the request callback, and each key in it becomes a relationship carrying the
 * finder's network. Transport failures are translated by mapException, while session, service and
 * parse errors get their own codes. Every failure path hands the listener a null list.
 */
package com.garbelix.sdk.account.socialcircle;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.cgi.builder.GPCServiceRequestUMSBuilder;
import com.garbelix.sdk.service.request.prefixe.GPCSDKServiceCall;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online account binding information search tool
 *
 */
public class GPCAccountRelationshipFinder
{
    public static final String TAG = "RelationshipFinder";

    public GPCSession session;

    /**
     * Read again inside the response callback, so changing it before the reply arrives changes the
     * type stamped on the results.
     */
    public GPCAcceptedNetwork network;

    public GPCAccountRelationshipFinder(GPCSession _session, GPCAcceptedNetwork _network)
    {
        session = _session;
        network = _network;
    }

    /**
     * withUniqueIds is sent unchanged as b_key, and find(List) passes the ids joined by commas.
     * Without a session, login type or access key, the listener gets 111119 at once and no request
     * is made.
     */
    public final void requestFinding(String withUniqueIds, final GPCAccountRelationshipFinderListener listener)
    {
        if (session == null || session.getLoginType() == null || session.getAccesskey() == null)
        {
            listener.onFindingFinished(GPCExceptionUtils
                    .instantiatedException("111119", "20", 301), null);
            return;
        }

        String socialType = network.name;

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_key", session.getAccesskey());
        paramsMap.put("m_game_id", GPCConfigurationManager.sharedInstance().configuration().getGameId());
        paramsMap.put("s_type", socialType);
        paramsMap.put("b_key", withUniqueIds);

        String endPoint = "/public/GetMIDBy3rdIdBatch?short_code=1";
        GPCServiceRequest.Builder builder = new GPCServiceRequestUMSBuilder(endPoint).heads(null).parameters(paramsMap)
                .method(GPCServiceRequest.RequestMethod.POST)
                .requestFinishListener(new GPCServiceRequest.GPCServiceRequestFinishListener()
                {
                    @Override
                    public void onFinished(GPCException exception, String result,
                            GPCServiceRequest.ResponseExtraData extraData)
                    {
                        // Transport-level failures never reach the JSON parsing; mapException
                        // turns their code into an SDK error.
                        if (exception.isOccurred())
                        {
                            LogUtils.w(TAG, "find thirdPlatformAccountIds request failed: " + result);
                            listener.onFindingFinished(mapException(exception), null);
                        }
                        else
                        {
                            LogUtils.i(TAG, "find thirdPlatformAccountIds request : " + result);
                            try
                            {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws JSONException when shortErrCode is absent,
                                // which lands in the 111113 branch.
                                String shortErrCode = jsonObject.getString("shortErrCode");
                                LogUtils.i(TAG, "shortErrCode:" + shortErrCode);

                                int codeInt = com.garbelix.util.safelang.Integer.parseIntSafety(shortErrCode);
                                if (codeInt == 0)
                                {
                                    List<GPCAccountRelationship> arrayList = new ArrayList<>();
                                    // Expected shape:
                                    // {"shortErrCode":"0","result":{"0":{"idA":"userA",...}}}.
                                    // Each key under result.0 becomes a relationshipId and its
                                    // value the userId. An empty object there yields an empty,
                                    // non-null list.
                                    JSONObject results = (new JSONObject(result)).getJSONObject("result");
                                    JSONObject b_keyObject = results.getJSONObject("0");
                                    Iterator<String> rel_it = b_keyObject.keys();
                                    while (rel_it.hasNext())
                                    {
                                        String aKey = rel_it.next();
                                        GPCAccountRelationship accountRelationship = GPCAccountRelationship
                                                .relationship(network, aKey);
                                        accountRelationship.setUserId(b_keyObject.getString(aKey));
                                        arrayList.add(accountRelationship);
                                    }
                                    listener.onFindingFinished(GPCException.noneException(), arrayList);
                                }
                                else
                                {
                                    // The service's nonzero code is passed as the numeric part, so
                                    // shortErrCode 7 gives 111114 with 7.
                                    listener.onFindingFinished(GPCExceptionUtils
                                            .instantiatedException("111114", "20", codeInt), null);
                                }
                            }
                            catch (JSONException jsonException)
                            {
                                LogUtils.e(TAG,
                                        "find thirdPlatformAccountIds JSONException: " + jsonException.getMessage(),
                                        jsonException);
                                LogUtils.e("", "", jsonException);
                                // Malformed or missing result data reports 111113 with 301 and a
                                // null list; relationships parsed before the failure are dropped.
                                listener.onFindingFinished(GPCExceptionUtils
                                        .instantiatedException("111113", "20", 301), null);
                            }

                        }
                    }
                });
        // The request is built and dispatched here; results arrive through the callback above.
        new GPCSDKServiceCall().call(builder.build());
    }

    /**
     * Looks up the binding information for a single third-party id
     *
     * @param withUniqueId Third-party account id
     * @param listener Query result callback
     */
    public void find(String withUniqueId, GPCAccountRelationshipFinderListener listener)
    {
        requestFinding(withUniqueId, listener);
    }

    /**
     * Looks up the binding information for several third-party ids
     *
     * @param withUniqueIds List of third-party account ids
     * @param listener Query result callback
     */
    public void find(List<String> withUniqueIds, GPCAccountRelationshipFinderListener listener)
    {
        // A null or empty list gets the same 111119 error as a missing session, without a request.
        if (withUniqueIds == null || withUniqueIds.size() == 0)
        {
            listener.onFindingFinished(GPCExceptionUtils
                    .instantiatedException("111119", "20", 301), null);
        }
        else
        {
            StringBuilder bKeys = new StringBuilder("");
            for (String key : withUniqueIds)
            {
                bKeys.append(key).append(",");
            }
            // Drops the trailing comma: ["a","b"] builds "a,b," and becomes "a,b".
            bKeys.deleteCharAt(bKeys.length() - 1);
            requestFinding(bKeys.toString(), listener);
        }
    }

    /**
     * Wraps a new exception carrying only the failed call's code as the underlying cause. Codes
     * 4000 and 6000 map to 111702 with 32, and 5000 and 5001 map to 111703 with 20. Anything else,
     * such as 4001, maps to 111701 with 10.
     */
    public final GPCException mapException(GPCException exception)
    {
        GPCException gpcException = GPCException.exception(exception.getCode());

        int serviceCallExceptionCode = exception.getCodeInteger();
        if (serviceCallExceptionCode == 4000)
        {
            return GPCException.exception("111702", "32")
                    .underlyingException(gpcException);
        }
        else if (serviceCallExceptionCode == 6000)
        {
            return GPCException.exception("111702", "32")
                    .underlyingException(gpcException);
        }
        else if (serviceCallExceptionCode == 5000)
        {
            return GPCException.exception("111703", "20")
                    .underlyingException(gpcException);
        }
        else if (serviceCallExceptionCode == 5001)
        {
            return GPCException.exception("111703", "20")
                    .underlyingException(gpcException);
        }
        return GPCException.exception("111701", "10")
                .underlyingException(gpcException);
    }

    public interface GPCAccountRelationshipFinderListener
    {
        /**
         * Success is reported with noneException, and gamerfrdList is non-null only in that case.
         */
        void onFindingFinished(GPCException exception, List<GPCAccountRelationship> gamerfrdList);
    }
}
