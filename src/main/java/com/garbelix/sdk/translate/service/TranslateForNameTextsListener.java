package com.garbelix.sdk.translate.service;

import com.garbelix.sdk.error.GPCException;

import java.util.HashMap;

/**
 * Like TranslateListener, but results are keyed by name instead of listed.
 */
public interface TranslateForNameTextsListener {

    /** One map per name: "t" the translation, "l" the detected source language when detecting. */
    void onTranslated(HashMap<String, HashMap<String, String>> result);

    void onFailed(GPCException exception);
}
