/*
 * Receives a translation's result: the set on success, or the error with the source list.
 */
package com.garbelix.sdk.translate;

import com.garbelix.sdk.error.GPCException;

import java.util.List;

public interface GPCTranslatorListener {

    void onTranslated(GPCTranslationSet translationSet);

    void onFailed(GPCException exception, List<GPCTranslationSource> sources);
}
