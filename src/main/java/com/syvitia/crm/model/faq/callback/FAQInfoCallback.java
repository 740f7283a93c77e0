/*
 * Result of FAQModel.loadFaqInfo: onLoaded with a null faqInfo on a server error, onFailed for
 * transport or parse failures.
 */
package com.syvitia.crm.model.faq.callback;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.crm.model.faq.bean.FAQInfo;

public interface FAQInfoCallback {
    void onLoaded(GPCException exception, FAQInfo faqInfo);

    void onFailed(GPCException exception, Exception e);
}
