/*
 * Lists the supported languages. Each entry has a two-digit code as found in game IDs, an asset
 * folder name and a standard language tag. Both lookups fall back to EN when nothing matches.
 */
package com.garbelix.sdk.i18n;

public enum GPCI18NItem {

    /**
     * The codes are not contiguous, so a code such as "03" has no entry and maps to EN.
     */
    EN("01", "en", "en"),
    TW("02", "zh-rTW", "zh-tw"),

    DE("05", "de", "de"),
    FR("06", "fr", "fr"),
    RU("07", "ru", "ru"),
    JP("08", "ja", "ja"),
    ES("09", "es", "es"),
    TH("10", "th", "th"),
    ID("11", "in-rID", "id"),
    IT("12", "it", "it"),
    KO("13", "ko", "ko"),
    VN("15", "vi", "vi"),
    TR("16", "tr-rTR", "tr"),
    ARB("18", "ar", "ar"),
    CN("19", "zh-rCN", "zh-cn"),
    PT("22", "pt", "pt"),
    UA("24", "uk-rUA", "uk");

    private String code;
    private String locale;
    private String standardLocale;

    GPCI18NItem(String code, String locale, String standardLocale) {
        this.code = code;
        this.locale = locale;
        this.standardLocale = standardLocale;
    }

    public static GPCI18NItem getItemByCode(String code) {
        for (GPCI18NItem item : values()) {
            if (item.code.equals(code)) {
                return item;
            }
        }
        return EN;
    }

    /**
     * Standard tags are checked across all items before folder names, so "zh-tw" and "zh-rTW" both
     * give TW. Matching is case-sensitive, so "ZH-TW" gives EN.
     */
    public static GPCI18NItem getItemByLocale(String locale) {
        for (GPCI18NItem item : values()) {
            if (item.standardLocale.equals(locale)) {
                return item;
            }
        }

        for (GPCI18NItem item : values()) {
            if (item.locale.equals(locale)) {
                return item;
            }
        }

        return EN;
    }

    public String getCode() {
        return code;
    }

    /**
     * Example: TW gives "gpc-core-i18n/zh-rTW/strings.json".
     */
    public String getFileName() {
        return "gpc-core-i18n/" + locale + "/strings.json";
    }

    public String getLocale() {
        return locale;
    }
}
