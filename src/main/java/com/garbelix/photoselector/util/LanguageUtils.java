/*
 * Derives a context whose resources resolve in a chosen locale.
 */
package com.garbelix.photoselector.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtils {

    /**
     * A context whose resources answer in the given language.
     */
    public static Context createLanguagesContext(Context context, Locale locale) {
        // The configuration is copied first, so setLocale does not change the given context's live
        // configuration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
