package com.syvitia.crm.module.ticket.dynamicform;

import java.util.List;

/**
 * A field of the ticket form, set up from its FormItem.
 */
public interface DynamicForm {
    void setTitle(String title);

    void setHintResult(String hint);

    /**
     * Options of a choice field; other fields only keep them.
     */
    void setResults(List<String> results);

    void setResult(String result);

    /**
     * Shown fields never return null; an unset field gives an empty string.
     */
    String getResult();

    void setFilterRequired(boolean required);

    void setFilterEmail(boolean email);

    void setFilterPhone(boolean phone);

    void setFilterImage(boolean image);
}
