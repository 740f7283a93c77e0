/*
 * Both calls take the texts as one string, a retry limit and a timeout.
 */
package com.garbelix.sdk.translate.service;

public interface TranslationService {

    void translate(String texts, int maxRetry, int timeout, TranslateListener listener);

    void translateForNameTexts(String texts, int maxRetry, int timeout, TranslateForNameTextsListener listener);
}
