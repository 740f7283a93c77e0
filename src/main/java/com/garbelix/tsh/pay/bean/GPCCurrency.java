/*
 * Maps the device's country to a supported currency, and turns a currency into a display label or
 * an ISO 4217 code. detectByCountry fills a static country-to-currency table on its first call. It
 * then reads the country code through CountryCodeHelper from the application object and returns
 * the matching enum constant, or the caller's fallback. getDisplayName and getISO4217DisplayName
 * take a Currency constant, so they work on a detected value or on one chosen elsewhere. Both
 * static tables are filled lazily and then reused for the life of the process.
 */
package com.garbelix.tsh.pay.bean;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.tsh.pay.utils.CountryCodeHelper;

import java.util.HashMap;
import java.util.Locale;

public class GPCCurrency {
    private static final String TAG = "GPCCurrency";

    /**
     * Country code in upper case, such as "US", to the name of a Currency constant. Values are
     * stored as strings, so a lookup result goes back through Currency.valueOf. The map stays null
     * until detectByCountry first runs.
     */
    private static HashMap<String, String> countryCurrencyMap = null;
    /**
     * Currency constant name to a custom label. Only TWD has an entry, so every other currency is
     * shown by its constant name.
     */
    private static HashMap<String, String> displayNameMap = null;

    // Current supported
    public enum Currency {
        USD, RMB, EUR, TWD, BRL, MXN, THB, RUB, JPY, KRW, IDR, VND, AED, QAR, EGP, INR, SGD, CAD, GBP, AUD, MOP, PHP, COP, MYR, TRY, SAR, CZK
    }

    /**
     * Returns defaultReturn when the device country has no entry. For example, a country code "NZ"
     * finds nothing and the caller's fallback comes back, while "AS" and "US" both give USD.
     */
    public static Currency detectByCountry(Currency defaultReturn) {
        if (GPCCurrency.countryCurrencyMap == null) {
            GPCCurrency.countryCurrencyMap = new HashMap<>();
            GPCCurrency.countryCurrencyMap.put("AS", Currency.USD.name());
            GPCCurrency.countryCurrencyMap.put("US", Currency.USD.name());
            GPCCurrency.countryCurrencyMap.put("TW", Currency.TWD.name());
            GPCCurrency.countryCurrencyMap.put("BR", Currency.BRL.name());
            GPCCurrency.countryCurrencyMap.put("MX", Currency.MXN.name());
            GPCCurrency.countryCurrencyMap.put("TH", Currency.THB.name());
            GPCCurrency.countryCurrencyMap.put("RU", Currency.RUB.name());
            GPCCurrency.countryCurrencyMap.put("JP", Currency.JPY.name());
            GPCCurrency.countryCurrencyMap.put("KR", Currency.KRW.name());
            GPCCurrency.countryCurrencyMap.put("VN", Currency.VND.name());
            GPCCurrency.countryCurrencyMap.put("ID", Currency.IDR.name());

            GPCCurrency.countryCurrencyMap.put("CN", Currency.RMB.name());

            // Only these five countries map to EUR. Any other euro-area country code falls through
            // to defaultReturn.
            GPCCurrency.countryCurrencyMap.put("DE", Currency.EUR.name());
            GPCCurrency.countryCurrencyMap.put("ES", Currency.EUR.name());
            GPCCurrency.countryCurrencyMap.put("IT", Currency.EUR.name());
            GPCCurrency.countryCurrencyMap.put("PT", Currency.EUR.name());
            GPCCurrency.countryCurrencyMap.put("FR", Currency.EUR.name());

            GPCCurrency.countryCurrencyMap.put("AE", Currency.AED.name());
            GPCCurrency.countryCurrencyMap.put("QA", Currency.QAR.name());
            GPCCurrency.countryCurrencyMap.put("EG", Currency.EGP.name());

            GPCCurrency.countryCurrencyMap.put("IN", Currency.INR.name());
            GPCCurrency.countryCurrencyMap.put("SG", Currency.SGD.name());
            GPCCurrency.countryCurrencyMap.put("CA", Currency.CAD.name());

            GPCCurrency.countryCurrencyMap.put("GB", Currency.GBP.name());

            GPCCurrency.countryCurrencyMap.put("AU", Currency.AUD.name());

            GPCCurrency.countryCurrencyMap.put("MO", Currency.MOP.name());

            GPCCurrency.countryCurrencyMap.put("PH", Currency.PHP.name());

            GPCCurrency.countryCurrencyMap.put("CO", Currency.COP.name());

            GPCCurrency.countryCurrencyMap.put("MY", Currency.MYR.name());

            GPCCurrency.countryCurrencyMap.put("TR", Currency.TRY.name());

            GPCCurrency.countryCurrencyMap.put("SA", Currency.SAR.name());

            GPCCurrency.countryCurrencyMap.put("CZ", Currency.CZK.name());

        }

        // The code is upper-cased with Locale.US, so a lower-case code such as "tw" still matches
        // the upper-case keys whatever the device's own locale rules are.
        String country = CountryCodeHelper.getCountryCode(OperationsSDKApplication.sApplication).toUpperCase(Locale.US);

        String currency = GPCCurrency.countryCurrencyMap.get(country);
        if (currency == null) {
            return defaultReturn;
        } else {
            // valueOf cannot fail here, because every stored value came from a Currency constant's
            // name().
            return Currency.valueOf(currency);
        }
    }

    // Get display name of currency
    public static String getDisplayName(Currency currency) {
        if (GPCCurrency.displayNameMap == null) {
            GPCCurrency.displayNameMap = new HashMap<>();
            GPCCurrency.displayNameMap.put(GPCCurrency.Currency.TWD.name(), "NT$");
        }
        // Lookup is by constant name, so TWD yields "NT$" while RMB yields "RMB" rather than
        // "CNY".
        String displayName = GPCCurrency.displayNameMap.get(currency.name());
        if (displayName == null) {
            return currency.name();
        } else {
            return displayName;
        }
    }

    // Get ISO 4217 display name of currency
    public static String getISO4217DisplayName(Currency currency) {
        // USD is the starting value, so a constant without a case below would be reported as USD.
        String isoName = "USD";
        switch (currency) {
            case USD:
                isoName = "USD";
                break;
            // RMB is the only constant whose ISO code differs from its name.
            case RMB:
                isoName = "CNY";
                break;
            case EUR:
                isoName = "EUR";
                break;
            case TWD:
                isoName = "TWD";
                break;
            case BRL:
                isoName = "BRL";
                break;
            case MXN:
                isoName = "MXN";
                break;
            case THB:
                isoName = "THB";
                break;
            case RUB:
                isoName = "RUB";
                break;
            case JPY:
                isoName = "JPY";
                break;
            case KRW:
                isoName = "KRW";
                break;
            case IDR:
                isoName = "IDR";
                break;
            case VND:
                isoName = "VND";
                break;
            case AED:
                isoName = "AED";
                break;
            case QAR:
                isoName = "QAR";
                break;
            case EGP:
                isoName = "EGP";
                break;
            case INR:
                isoName = "INR";
                break;
            case SGD:
                isoName = "SGD";
                break;
            case CAD:
                isoName = "CAD";
                break;
            case GBP:
                isoName = "GBP";
                break;
            case MOP:
                isoName = "MOP";
                break;
            case AUD:
                isoName = "AUD";
                break;
            case PHP:
                isoName = "PHP";
                break;
            case COP:
                isoName = "COP";
                break;
            case MYR:
                isoName = "MYR";
                break;
            case TRY:
                isoName = "TRY";
                break;
            case SAR:
                isoName = "SAR";
                break;
            case CZK:
                isoName = "CZK";
                break;

        }
        return isoName;
    }
}
