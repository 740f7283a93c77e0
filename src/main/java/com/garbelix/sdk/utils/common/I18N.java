package com.garbelix.sdk.utils.common;

import android.text.TextUtils;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.utils.modules.ModulesManager;

public class I18N {

    /** The text of key in the game id's language; the key itself when there is none. */
    public static String getText(String gameId, String key) {
        // The helper is re-initialised on each call so the text follows the given game id. Without
        // a context, it keeps whatever state it last had.
        if (ModulesManager.getContext() != null) {
            GPCI18NHelper.init(ModulesManager.getContext(), gameId);
        }
        String text = GPCI18NHelper.getString(key);
        // A null or empty text falls back to the key, so a missing string shows its key.
        return TextUtils.isEmpty(text) ? key : text;
    }
}
