/*
 * Sends the support module's GET requests through the SDK's legacy service client and hands each
 * answer to a Reply on the main thread. request adds the player's ids, and deliver sorts the
 * outcome. A transport error goes to onFailure, a body with an "error" object to onError with its
 * code, and anything else to onData with the "data" object. The three models it hands out build
 * their calls on request and map Reply onto their own callbacks.
 */
package com.syvitia.crm.model;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.model.faq.FAQModel;
import com.syvitia.crm.model.message.MessageModel;
import com.syvitia.crm.model.ticket.TicketModel;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The support module's data, requested from the SDK's backend over the SDK's HTTP client. Answers
 * are {"data": ...} or {"error": {"code": ...}}; replies reach the callers on the main thread,
 * where the screens change their lists.
 */
public class DataManager {
    private static final String TAG = "DataManager";
    private static DataManager instance;

    /**
     * One model of each kind for the life of the singleton.
     */
    private final FAQModel faqModel = new FAQModel();
    private final MessageModel messageModel = new MessageModel();
    private final TicketModel ticketModel = new TicketModel();

    /** What a request gives back: the "data" object, the server's error code, or a failure. */
    public interface Reply {
        /**
         * data is null when the body has no "data" object.
         */
        void onData(JSONObject data);

        void onError(GPCException exception);

        void onFailure(GPCException exception, Exception e);
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public FAQModel getFAQModel() {
        return faqModel;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    public TicketModel getTicketModel() {
        return ticketModel;
    }

    /** GET path with the player's game and IGG ids added to params. */
    public static void request(final String path, HashMap<String, String> params, final Reply reply) {
        // The ids are written into the caller's map, so the map comes back with game_id and
        // igg_id. IGGCRM.initialize must have run with a delegate first, or getIGGCRMDelegate() is
        // null here.
        params.put("game_id", IGGCRM.getIGGCRMDelegate().getGameId());
        params.put("igg_id", IGGCRM.getIGGCRMDelegate().getIGGId());
        ILegacyServiceClient client = ModulesManager.serviceFactory().getService();
        client.getRequest(path, params, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(final GPCException error, final Integer responseCode, final String responseBody) {
                // Posting to the main looper lets every Reply update views whatever thread the
                // client calls back on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(path, error, responseCode, responseBody, reply);
                    }
                });
            }
        });
    }

    private static void deliver(String path, GPCException error, Integer responseCode, String responseBody, Reply reply) {
        // Every response is logged with its path, status and full body.
        IGGLogUtils.printInfo(TAG, path + " -> " + responseCode + " " + responseBody);
        // A transport error takes precedence, and the body is not read.
        if (error.isOccurred()) {
            reply.onFailure(error, new Exception(error.toString()));
            return;
        }
        try {
            JSONObject json = new JSONObject(responseBody);
            JSONObject failure = json.optJSONObject("error");
            if (failure != null) {
                // For example {"error":{"code":"4001"}} calls onError with code "4001", and no
                // data is delivered.
                reply.onError(GPCException.exception(failure.optString("code")));
            } else {
                // An "error" key whose value is not an object is treated as success.
                reply.onData(json.optJSONObject("data"));
            }
        } catch (Exception e) {
            // Reached for a body that is not JSON, and also for any exception thrown inside onData
            // or onError, including from the caller's callbacks, which then also get onFailure
            // with code "-1".
            reply.onFailure(GPCException.exception("-1"), e);
        }
    }
}
