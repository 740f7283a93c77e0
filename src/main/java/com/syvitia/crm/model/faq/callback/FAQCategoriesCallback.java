/*
 * Result of FAQModel.requestFAQCategories on the main thread: onCategories for success or a server
 * error code, onError for failures.
 */
package com.syvitia.crm.model.faq.callback;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.crm.model.faq.bean.FAQType;

import java.util.ArrayList;

public interface FAQCategoriesCallback {
    void onError(GPCException exception, Exception e);

    void onCategories(GPCException exception, ArrayList<FAQType> faqTypes);
}
