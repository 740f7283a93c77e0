package com.garbelix.sdk.translate.service;

import com.garbelix.sdk.error.GPCException;

import java.util.HashMap;
import java.util.List;

/**
 * Results come as a list of maps. TranslateForNameTextsListener has them keyed by name instead.
 */
public interface TranslateListener {

    /** One map per text: "t" the translation, "l" the detected source language when detecting. */
    void onTranslated(List<HashMap<String, String>> result);

    void onFailed(GPCException exception);
}
