/*
 * Holds one translated text with its target language, plus the source language and source object
 * attached later through setSourceInfo. getSourceText reads from that source object, so
 * setSourceInfo must be called first; otherwise source is null and the call throws.
 */
package com.garbelix.sdk.translate;

public class GPCTranslation {
    public String text;
    public String language;

    public String sourceLanguage;
    public GPCTranslationSource source;

    public GPCTranslation(String text, String language) {
        this.text = text;
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getSourceText() {
        return source.getText();
    }

    public String getText() {
        return text;
    }

    public void setSourceInfo(String sourceLanguage, GPCTranslationSource source) {
        this.sourceLanguage = sourceLanguage;
        this.source = source;
    }
}
