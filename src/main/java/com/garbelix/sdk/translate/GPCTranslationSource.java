/*
 * Holds one text to translate; the no-argument constructor leaves the text null.
 */
package com.garbelix.sdk.translate;

/**
 * One text to translate.
 */
public class GPCTranslationSource {

    private String text;

    public GPCTranslationSource() {
    }

    public GPCTranslationSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
