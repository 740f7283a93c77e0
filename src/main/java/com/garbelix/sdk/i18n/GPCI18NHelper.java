/*
 * Serves localized strings from JSON files in the app assets, held in static state. The file is
 * chosen either by a forced locale or by a two-character language code at positions 4–5 of a 10-
 * or 11-character game ID, with English as the fallback. Once a forced locale is set, it takes
 * precedence in init, getCurrentI18NItem and getString. init or forceI18N must run first; until
 * then getString logs an error and returns "".
 */
package com.garbelix.sdk.i18n;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONObject;

public class GPCI18NHelper {

    private static final String TAG = "GPCI18NHelper";

    /**
     * State for the forced locale, which takes precedence over the game-ID state below whenever
     * sForceLocale is non-empty.
     */
    private static String sForceGameId = "";
    private static String sForceLocale = "";
    private static String sForceResource = "";
    private static JSONObject sForceJson = null;

    private static String sGameId = "";
    private static String sResource = "";
    private static JSONObject sJson = null;

    /**
     * The locale is assigned before init runs, so init takes its forced branch.
     */
    public static void forceI18N(Context context, String gameId, String locale) {
        sForceGameId = gameId;
        sForceLocale = locale;
        init(context, sForceGameId);
    }

    public static GPCI18NItem getCurrentI18NItem() {
        if (!TextUtils.isEmpty(sForceLocale)) {
            return GPCI18NItem.getItemByLocale(sForceLocale);
        }

        // Example: "ABCD08WXYZ" has length 10, so the code is "08" and the result is JP; an
        // unknown code also gives EN.
        if (!verifyGameId(sGameId)) {
            return GPCI18NItem.EN;
        }

        String code = sGameId.substring(4, 6);
        return GPCI18NItem.getItemByCode(code);
    }

    /**
     * Joins lines without line breaks. On any failure, such as a missing asset, the stack trace is
     * printed and "" is returned, which callers treat as absent.
     */
    private static String getResourceFromAssets(Context context, String fileName) {
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                Result.append(line);
            }
            result = Result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getString(String key) {
        if (!TextUtils.isEmpty(sForceLocale)) {
            if (sForceJson == null) {
                Log.e(TAG, "please init i18n!");
                return "";
            }
            // optString yields "" for a key the file lacks.
            return sForceJson.optString(key);
        }

        if (sJson == null) {
            Log.e(TAG, "please init i18n!");
            return "";
        }

        return sJson.optString(key);
    }

    public static void init(Context context, String gameId) {
        // While a locale is forced, every init reloads the forced file and ignores gameId.
        if (!TextUtils.isEmpty(sForceLocale)) {
            try {
                Log.i(TAG, "force init:" + sForceLocale);
                sForceResource = loadResourceByLocale(context, sForceLocale);
                Log.i(TAG, "force resource:" + sForceResource);
                sForceJson = new JSONObject(sForceResource);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return;
        }

        // The first call loads even an invalid ID, which results in English.
        if (TextUtils.isEmpty(sGameId)) {
            load(context, gameId);
        } else {
            // Later calls with an ID of the wrong length keep the current language.
            if (!verifyGameId(gameId)) {
                return;
            }

            String LanguageCode = gameId.substring(4, 6);
            // A stored id that fails the length check gives no code, so the new id is loaded.
            String oldLanguageCode = verifyGameId(sGameId) ? sGameId.substring(4, 6) : "";

            // With the same code nothing is reloaded and sGameId keeps the old ID: "AAAA08aaaa"
            // followed by "BBBB08bbbbb" stays on the first ID.
            if (LanguageCode.equals(oldLanguageCode)) {
                Log.i(TAG, "i18n init finish");
            } else {
                load(context, gameId);
            }
        }
    }

    private static void load(Context context, String gameId) {
        try {
            Log.i(TAG, "i18n tools init");
            // The ID is recorded before parsing, so if the JSON fails to parse, sJson keeps its
            // previous object while sGameId already holds the new ID.
            sGameId = gameId;
            Log.i(TAG, "game id :" + sGameId);
            sResource = loadResource(context, sGameId);
            Log.i(TAG, "resource :" + sResource);
            sJson = new JSONObject(sResource);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private static String loadResource(Context context, String gameId) {
        if (!verifyGameId(gameId)) {
            return getResourceFromAssets(context, GPCI18NItem.EN.getFileName());
        }
        String code = gameId.substring(4, 6);
        String resource = getResourceFromAssets(context, GPCI18NItem.getItemByCode(code).getFileName());
        // An empty or missing file for the language falls back to the English file.
        if (TextUtils.isEmpty(resource)) {
            resource = getResourceFromAssets(context, GPCI18NItem.EN.getFileName());
        }
        return resource;
    }

    private static String loadResourceByLanguageCode(Context context, String languageCode) {
        String resource = getResourceFromAssets(context, GPCI18NItem.getItemByCode(languageCode).getFileName());
        if (TextUtils.isEmpty(resource)) {
            resource = getResourceFromAssets(context, GPCI18NItem.EN.getFileName());
        }
        return resource;
    }

    /**
     * The locale is matched first against standard tags and then against folder names; an
     * unmatched locale resolves to English.
     */
    private static String loadResourceByLocale(Context context, String locale) {
        String resource = getResourceFromAssets(context, GPCI18NItem.getItemByLocale(locale).getFileName());
        if (TextUtils.isEmpty(resource)) {
            resource = getResourceFromAssets(context, GPCI18NItem.EN.getFileName());
        }
        return resource;
    }

    private static boolean verifyGameId(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return false;
        }
        // Checking the length guarantees that substring(4, 6) can be taken safely.
        return gameId.length() == 10 || gameId.length() == 11;
    }

    public static String getString(String key, Object... args) {
        if (!TextUtils.isEmpty(sForceLocale)) {
            if (sForceJson == null) {
                Log.e(TAG, "please init i18n!");
                return "";
            }
            String value = sForceJson.optString(key);
            // Locale.US keeps digits and separators unlocalized; a specifier without a matching
            // argument makes String.format throw.
            return String.format(Locale.US, value, args);
        }

        if (sJson == null) {
            Log.e(TAG, "please init i18n!");
            return "";
        }
        String value = sJson.optString(key);
        return String.format(Locale.US, value, args);
    }
}
