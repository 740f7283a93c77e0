/*
 * Sends texts to a translation service obtained from MiscFactory and returns results as a
 * GPCTranslationSet through a GPCTranslatorListener. Callers set the target language, an optional
 * source language and a timeout, then translate a single text, a list of texts or named texts.
 * Each call recomputes detect from whether sourceLanguage is null and encodes the texts as a JSON
 * array. It then passes the game id, languages, timeout and a request code (301, 302 or 303) to
 * the service. Success yields a NORMAL set from a list reply or a NAME set from a map reply;
 * failure maps the service code to one of three errors before onFailed receives it with the
 * sources.
 */
package com.garbelix.sdk.translate;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.translate.service.TranslateForNameTextsListener;
import com.garbelix.sdk.translate.service.TranslateListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPCTranslator {

    public static final String TAG = "GPCTranslator";
    private static final int DEFAULT_TIMEOUT = 5000;

    // 如果没有指定翻译源硬，但为根据此翻译源自动检测
    public String sourceLanguage;
    public String targetLanguage;
    /**
     * Recomputed by every translate call, 1 when sourceLanguage is null and 0 otherwise, so a
     * value given to setDetect is overwritten.
     */
    public int detect;
    public int timeout;

    /**
     * Encodes each source text in list order as a JSON array of strings, e.g. ["Hello","Bye"]; on
     * any exception it logs and returns an empty string.
     */
    public final String textsToJson(List<GPCTranslationSource> sources) {
        String result = "";
        try {
            int length = sources.size();

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < length; i++) {
                GPCTranslationSource source = sources.get(i);
                jsonArray.put(source.getText());
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    // 区分下翻译接口的错误
    public final GPCException toTranslateException(GPCException e) {
        // The service's code is kept as the underlying exception; e.g. service code 5001 yields
        // exception 250103 with "20", wrapping 5001.
        GPCException underlying = GPCException.exception("" + e.getCode());

        switch (e.getCodeInteger()) {
            case 4000:
            case 6000:
                return GPCException.exception("250102", "32").underlyingException(underlying);

            case 5000:
            case 5001:
                return GPCException.exception("250103", "20").underlyingException(underlying);

            // Any other code, including unknown ones, maps to 250101.
            default:
                return GPCException.exception("250101", "10").underlyingException(underlying);
        }
    }

    public int getDetect() {
        return detect;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public int getTimeout() {
        // the timeout has not been initialized
        if (timeout == 0) {
            timeout = DEFAULT_TIMEOUT;
        }

        LogUtils.i(TAG, "" + timeout);
        return timeout;
    }

    public void setDetect(int detect) {
        this.detect = detect;
    }


    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void translateNamedTexts(List<GPCTranslationNamedSource> sources, final GPCTranslatorListener listener) {
        if (TextUtils.isEmpty(targetLanguage)) {
            // Only logs; the request still goes out with a null or empty target language.
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }

        // Copies into a list of the base type because GPCTranslationSet and onFailed take
        // List<GPCTranslationSource>, which a list of the subtype cannot be passed as.
        final List<GPCTranslationSource> finalSources = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            finalSources.add(sources.get(i));
        }

        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // auto-detect the source language when none is set
        if (sourceLanguage == null) {
            detect = 1;
        } else {
            detect = 0;
        }
        // The anonymous listener reads sourceLanguage and targetLanguage when the reply arrives,
        // so changing them before then changes the languages in the resulting set.
        MiscFactory.getTranslationService(gameId, sourceLanguage, targetLanguage, detect).translateForNameTexts(
                namedSourcesToJson(sources), getTimeout(),
                303,
                new TranslateForNameTextsListener() {

                    @Override
                    public void onTranslated(HashMap<String, HashMap<String, String>> result) {
                        GPCTranslationSet set = new GPCTranslationSet(
                                GPCSDKConstant.GPCTranslationType.NAME, sourceLanguage, finalSources, targetLanguage);
                        set.setMap(result);
                        listener.onTranslated(set);
                    }

                    @Override
                    public void onFailed(GPCException error) {
                        listener.onFailed(toTranslateException(error), finalSources);
                    }
                });
    }

    public void translateText(GPCTranslationSource source, final GPCTranslatorListener listener) {
        if (TextUtils.isEmpty(targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }


        final List<GPCTranslationSource> finalSources = new ArrayList<>();
        // A single-element list, so getByIndex(0) on the result pairs the reply with this source.
        finalSources.add(source);

        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // auto-detect the source language when none is set
        if (sourceLanguage == null) {
            detect = 1;
        } else {
            detect = 0;
        }
        // Request code 301 marks a single-text request, sent as a one-element JSON array.
        MiscFactory.getTranslationService(gameId, sourceLanguage, targetLanguage, detect).translate(
                sourceToJson(source), getTimeout(), 301,
                new TranslateListener() {

                    @Override
                    public void onTranslated(List<HashMap<String, String>> result) {
                        GPCTranslationSet set = new GPCTranslationSet(
                                GPCSDKConstant.GPCTranslationType.NORMAL, sourceLanguage, finalSources, targetLanguage);
                        set.setList(result);
                        listener.onTranslated(set);
                    }

                    @Override
                    public void onFailed(GPCException error) {
                        listener.onFailed(toTranslateException(error), finalSources);
                    }
                });
    }

    public void translateTexts(List<GPCTranslationSource> sources, final GPCTranslatorListener listener) {
        if (TextUtils.isEmpty(targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }

        // The caller's list is used directly rather than copied, so changing it before the reply
        // changes which source getByIndex pairs with each result.
        final List<GPCTranslationSource> finalSources = sources;

        final String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // auto-detect the source language when none is set
        if (sourceLanguage == null) {
            detect = 1;
        } else {
            detect = 0;
        }
        // Request code 302 marks a multi-text request; the reply list is read by position against
        // sources.
        MiscFactory.getTranslationService(gameId, sourceLanguage, targetLanguage, detect).translate(
                textsToJson(sources), getTimeout(), 302,
                new TranslateListener() {

                    @Override
                    public void onTranslated(List<HashMap<String, String>> result) {
                        GPCTranslationSet set = new GPCTranslationSet(
                                GPCSDKConstant.GPCTranslationType.NORMAL, sourceLanguage, finalSources, targetLanguage);
                        set.setList(result);
                        listener.onTranslated(set);
                    }

                    @Override
                    public void onFailed(GPCException error) {
                        listener.onFailed(toTranslateException(error), finalSources);
                    }
                });

    }

    /**
     * Turns each named source into a one-key object, e.g. [{"title":"Hello"},{"body":"Bye"}]; on
     * any exception it logs and returns an empty string.
     */
    public final String namedSourcesToJson(List<GPCTranslationNamedSource> sources) {
        String result = "";
        try {
            int length = sources.size();

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < length; i++) {
                JSONObject jsObj = new JSONObject();

                GPCTranslationNamedSource source = sources.get(i);
                jsObj.put(source.getName(), source.getText());

                jsonArray.put(jsObj);
            }
            LogUtils.d(TAG, "jsonArray.toString():" + jsonArray.toString());
            result = jsonArray.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Wraps the single text in a one-element JSON array, the same shape textsToJson produces for a
     * one-source list.
     */
    public final String sourceToJson(GPCTranslationSource source) {
        String result = "";
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(source.getText());
            LogUtils.d(TAG, "texts:" + jsonArray.toString());
            result = jsonArray.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }
}
