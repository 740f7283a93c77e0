/*
 * Pairs a text to translate with a name, so that a name-keyed translation reply can be matched
 * back to its source.
 */
package com.garbelix.sdk.translate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GPCTranslationNamedSource extends GPCTranslationSource {
    public String name;
    /**
     * Shadows the superclass text; the two-argument constructor gives both the same value, and
     * getText returns this copy.
     */
    public String text;

    public GPCTranslationNamedSource(String name, String text) {
        super(text);

        this.name = name;
        this.text = text;
    }

    /**
     * Ignores this object's own fields and builds one source per map entry, skipping null or empty
     * values, in HashMap iteration order, which is unspecified.
     */
    public List<GPCTranslationNamedSource> createSources(HashMap<String, String> nameValuePair) {
        List<GPCTranslationNamedSource> perSources = new ArrayList<>();

        for (String perName : nameValuePair.keySet()) {
            String perValue = nameValuePair.get(perName);
            if (perValue == null || perValue.equals("")) {
                continue;
            }
            GPCTranslationNamedSource source = new GPCTranslationNamedSource(perName, perValue);
            perSources.add(source);
        }

        return perSources;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getText() {
        return text;
    }

    public GPCTranslationNamedSource() {}
}
