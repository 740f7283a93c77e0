/*
 * Bundles a translation reply with the request's sources and languages, and builds GPCTranslation
 * objects from it. NORMAL replies arrive as a list set through setList and are read by position
 * with getByIndex. NAME replies arrive as a map keyed by source name, set through setMap and read
 * with getByName. Each reply entry holds the text under "t" and may hold a detected source
 * language under "l".
 */
package com.garbelix.sdk.translate;

import com.garbelix.sdk.GPCSDKConstant;

import java.util.HashMap;
import java.util.List;

public class GPCTranslationSet {

    public GPCSDKConstant.GPCTranslationType type;

    public String sourceLanguage;
    public String targetLanguage;

    public List<GPCTranslationSource> sources;

    public List<HashMap<String, String>> data;
    public HashMap<String, HashMap<String, String>> nameData;

    public GPCTranslationSet(GPCSDKConstant.GPCTranslationType type, String sourceLanguage,
            List<GPCTranslationSource> sources, String targetLanguage) {
        this.type = type;
        this.sourceLanguage = sourceLanguage;
        this.sources = sources;
        this.targetLanguage = targetLanguage;
    }

    /**
     * Reads the same index from data and sources, so entry i of the reply is paired with source i;
     * the index must be valid in both lists.
     */
    public GPCTranslation getByIndex(int index) {
        HashMap<String, String> perData = data.get(index);
        String text = perData.get("t");

        String language = perData.get("l");
        if (language != null && !language.equals("")) {
            // Overwrites the set's own sourceLanguage, so a detected language carries over into
            // later calls whose entry has no "l".
            sourceLanguage = language;
        }

        GPCTranslation translation = new GPCTranslation(text, targetLanguage);

        GPCTranslationSource source = sources.get(index);

        translation.setSourceInfo(sourceLanguage, source);

        return translation;
    }

    public GPCTranslation getByName(String name) {
        // The name must be a key in the reply map, since perData is used without a null check.
        HashMap<String, String> perData = nameData.get(name);
        String text = perData.get("t");

        String language = perData.get("l");
        if (language != null && !language.equals("")) {
            sourceLanguage = language;
        }

        GPCTranslation translation = new GPCTranslation(text, targetLanguage);

        for (int i = 0; i < sources.size(); i++) {
            // Casts every source to the named type, so the list must hold only named sources. When
            // several share the name the last match wins, and when none match the source info
            // stays unset.
            GPCTranslationNamedSource source = (GPCTranslationNamedSource) sources.get(i);

            if (source.getName().equals(name)) {
                translation.setSourceInfo(sourceLanguage, source);
            }
        }

        return translation;
    }

    public GPCSDKConstant.GPCTranslationType getType() {
        return type;
    }

    public void setList(List<HashMap<String, String>> list) {
        data = list;
    }

    public void setMap(HashMap<String, HashMap<String, String>> map) {
        nameData = map;
    }
}
