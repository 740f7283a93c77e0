/*
 * Checks an incident for the three identifiers it needs and, if they pass, hands it to an
 * IncidentService from MiscFactory. Every outcome is reported through one IncidentListener call
 * that carries an exception, a success flag, a tag string and a message. Validation failures
 * return at once with tags 101 to 103, and the service is never called. The service callback maps
 * to tag 107 for a failed request, 0 for a reply whose error.code is 0, 108 for any other code and
 * 109 for a reply that cannot be parsed.
 */
package com.garbelix.sdk.incident;

import android.content.Context;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.incident.service.IncidentService;
import com.garbelix.sdk.incident.service.OnCollectListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCIncidentCollector {
    public static String TAG = "GPCIncidentCollector";
    public Context context;
    public IncidentService incidentService;
    /**
     * Gets its context from ModulesManager at construction time, and the service is built from
     * that context. The collector therefore depends on ModulesManager having a context before the
     * first new GPCIncidentCollector().
     */
    public GPCIncidentCollector(){
        this.context = ModulesManager.getContext();
        incidentService = MiscFactory.getIncidentService(context);
    }
    /**
     * The listener must be non-null, because every path, including the early validation returns,
     * calls it exactly once per check or callback.
     */
    public void saveIncident(GPCIncident incident, final IncidentListener listener){
        // The outer exception is built up front with code 220102. Each validation failure wraps
        // its own code (101, 102 or 103) in it with underlyingException.
        GPCException exception = GPCException.exception("220102","10");
        String tag ="";
        String message = "";
        String gid = incident.getGid();
        // Checks run in order gid, deviceId, deviceMode. Only the first null or empty field is
        // reported. For example, with both gid and deviceMode empty, the listener sees tag 101
        // only.
        if(gid == null || gid.equals("")){
            tag = "101";
            message = "gid is not null";
            listener.onFinished(exception.underlyingException(GPCException.exception("101")),false, tag, message);
            return;
        }
        String deviceId = incident.getDeviceId();
        if(deviceId == null || deviceId.equals("")){
            tag = "102";
            message = "device_id is not null";
            listener.onFinished(exception.underlyingException(GPCException.exception("102")),false, tag, message);
            return;
        }
        String deviceMode = incident.getDeviceMode();
        if(deviceMode == null || deviceMode.equals("")){
            tag = "103";
            message = "device_mode is not null";
            listener.onFinished(exception.underlyingException(GPCException.exception("103")),false, tag, message);
            return;
        }
        incidentService.collect(incident, new OnCollectListener() {
            @Override
            public void onFinished(GPCException e, String result) {

                if (e.isOccurred()) {
                    LogUtils.w(TAG, "saveIncident request failed: " + result);
                    // Tag 107 passes the service's own exception and result string through
                    // unchanged.
                    listener.onFinished(e,false,"107",result);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The reply must look like {"error":{"code":N}}. A missing "error" object
                        // or "code" key throws JSONException and ends up as tag 109, not 108.
                        int errorNo = jsonObject.getJSONObject("error").getInt("code");
                        if (errorNo == 0) {
                            listener.onFinished(GPCException.noneException(),true,"0",result);
                        } else {
                            LogUtils.e(TAG, "errorNo:" +
                                    jsonObject.getJSONObject("error").getInt("code"));
                            listener.onFinished(GPCExceptionUtils.instantiatedException("220101", "10", 108),false,"108",result);
                        }
                    } catch (JSONException ex){
                        LogUtils.e(TAG, "", ex);
                        // The message is empty here, so the raw reply is not passed to the
                        // listener on a parse failure.
                        listener.onFinished(GPCExceptionUtils.instantiatedException("220104", "20", 109),false,"109","");
                    }
                }
            }
        });

    }

    /**
     * The tag is a string code ("0" on success) that tells the caller which check or reply case
     * produced the result.
     */
    public interface IncidentListener{
        void onFinished(GPCException e,boolean success,String tag, String message);
    }



}
