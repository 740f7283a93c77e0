/*
 * Fetches FAQ categories and single FAQs through DataManager.request and maps its three outcomes
 * onto two-method callbacks. A success and a server error both arrive through the result method,
 * with the exception telling them apart; transport or parse failures go to the other method. All
 * callbacks run on the main thread.
 */
package com.syvitia.crm.model.faq;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.crm.model.DataManager;
import com.syvitia.crm.model.faq.bean.FAQInfo;
import com.syvitia.crm.model.faq.bean.FAQType;
import com.syvitia.crm.model.faq.callback.FAQCategoriesCallback;
import com.syvitia.crm.model.faq.callback.FAQInfoCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FAQ categories and FAQs.
 */
public class FAQModel {

    /**
     * parentId is sent as parent_id, so the server returns the categories under that parent.
     */
    public void requestFAQCategories(int parentId, final FAQCategoriesCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_id", String.valueOf(parentId));
        DataManager.request("/crm/faq/categories", params, new DataManager.Reply() {
            @Override
            public void onData(JSONObject data) {
                ArrayList<FAQType> types = new ArrayList<>();
                JSONArray list = data.optJSONArray("categories");
                // A missing "categories" array gives an empty list rather than an error.
                for (int i = 0; list != null && i < list.length(); i++) {
                    // An entry that is not an object gives null, so fromJson throws; DataManager
                    // turns that into onFailure, and the caller gets onError.
                    types.add(FAQType.fromJson(list.optJSONObject(i)));
                }
                callback.onCategories(GPCException.noneException(), types);
            }

            @Override
            public void onError(GPCException exception) {
                // On a server error the list is null, so callers check the exception before using
                // it.
                callback.onCategories(exception, null);
            }

            @Override
            public void onFailure(GPCException exception, Exception e) {
                callback.onError(exception, e);
            }
        });
    }

    public void loadFaqInfo(int faqId, final FAQInfoCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("faq_id", String.valueOf(faqId));
        DataManager.request("/crm/faq/info", params, new DataManager.Reply() {
            @Override
            public void onData(JSONObject data) {
                // A body without "data" passes null, so fromJson throws and the caller gets
                // onFailed.
                callback.onLoaded(GPCException.noneException(), FAQInfo.fromJson(data));
            }

            @Override
            public void onError(GPCException exception) {
                callback.onLoaded(exception, null);
            }

            @Override
            public void onFailure(GPCException exception, Exception e) {
                callback.onFailed(exception, e);
            }
        });
    }
}
