/*
 * Maps the device's country to one of the SDK's supported currencies, and turns a currency into
 * text either for display or as an ISO 4217 code. Both lookup maps are public static fields filled
 * lazily on first use, so any code that assigns them replaces the lookup for every later call.
 * detectByCountry reads the country through DeviceUtil using ModulesManager's context.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

public class GPCCurrency {
    /**
     * Constant names double as map values and as display fallbacks, so renaming one changes
     * getDisplayName output and the strings stored in countryCurrencies. RMB is the one name that
     * differs from its ISO 4217 code.
     */
    public enum Currency{
        USD,
        RMB,
        EUR,
        TWD,
        BRL,
        MXN,
        THB,
        RUB,
        JPY,
        KRW,
        IDR,
        VND,
        AED,
        QAR,
        EGP,
        INR,
        SGD,
        CAD,
        GBP,
        AUD,
        MOP,
        PHP,
        COP,
        MYR,
        TRY,
        SAR,
        CZK
    }

    /**
     * Returns defaultCurrency when the device country has no entry. Only five euro countries (DE,
     * ES, IT, PT, FR) are mapped, so "NL", for example, falls back to the default rather than to
     * EUR.
     */
    public static Currency detectByCountry(Currency defaultCurrency) {
        // The map is built on the first call and reused. It stores enum names rather than
        // constants, so lookups convert back through valueOf.
        if(countryCurrencies == null){
            countryCurrencies = new HashMap<>();
            countryCurrencies.put("US", Currency.USD.name());
            countryCurrencies.put("AS", Currency.USD.name());
            countryCurrencies.put("TW", Currency.TWD.name());
            countryCurrencies.put("BR", Currency.BRL.name());
            countryCurrencies.put("MX", Currency.MXN.name());
            countryCurrencies.put("TH", Currency.THB.name());
            countryCurrencies.put("RU", Currency.RUB.name());
            countryCurrencies.put("JP", Currency.JPY.name());
            countryCurrencies.put("KR", Currency.KRW.name());
            countryCurrencies.put("VN", Currency.VND.name());
            countryCurrencies.put("ID", Currency.IDR.name());
            countryCurrencies.put("CN", Currency.RMB.name());
            countryCurrencies.put("DE", Currency.EUR.name());
            countryCurrencies.put("ES", Currency.EUR.name());
            countryCurrencies.put("IT", Currency.EUR.name());
            countryCurrencies.put("PT", Currency.EUR.name());
            countryCurrencies.put("FR", Currency.EUR.name());
            countryCurrencies.put("AE", Currency.AED.name());
            countryCurrencies.put("QA", Currency.QAR.name());
            countryCurrencies.put("EG", Currency.EGP.name());
            countryCurrencies.put("IN", Currency.INR.name());
            countryCurrencies.put("SG", Currency.SGD.name());
            countryCurrencies.put("CA", Currency.CAD.name());
            countryCurrencies.put("GB", Currency.GBP.name());
            countryCurrencies.put("AU", Currency.AUD.name());
            countryCurrencies.put("MO", Currency.MOP.name());
            countryCurrencies.put("PH", Currency.PHP.name());
            countryCurrencies.put("CO", Currency.COP.name());
            countryCurrencies.put("MY", Currency.MYR.name());
            countryCurrencies.put("TR", Currency.TRY.name());
            countryCurrencies.put("SA", Currency.SAR.name());
            countryCurrencies.put("CZ", Currency.CZK.name());
        }
        String countryCode = DeviceUtil.getCountryCode(ModulesManager.getContext()).toUpperCase(Locale.US);
        String currency = countryCurrencies.get(countryCode);
        if(currency == null){
            return defaultCurrency;
        }else{
            // valueOf cannot throw here because every stored value came from a constant's name().
            return Currency.valueOf(currency);
        }
    }

    public static HashMap<String, String> countryCurrencies;
    public static HashMap<String, String> displayNames;
    /**
     * Only TWD has a custom symbol ("NT$"). Every other currency returns its constant name, so RMB
     * returns "RMB", not "CNY".
     */
    public static String getDisplayName(GPCCurrency.Currency currency){
        if(displayNames == null){
            displayNames = new HashMap<>();
            displayNames.put(Currency.TWD.name(), "NT$");
        }
        String displayName  = displayNames.get(currency.name());
        if(displayName == null){
            return currency.name();
        }else{
            return displayName;
        }
    }

    /**
     * Unlike getDisplayName, this maps RMB to the standard code "CNY", and every other constant
     * returns its own name. Each current constant has a case, so the trailing "USD" only applies
     * to a constant added without one; a null argument throws in the switch before reaching it.
     */
    public static String getISO4217DisplayName(GPCCurrency.Currency currency) {
        switch (currency) {
            case AED:
                return "AED";
            case EGP:
                return "EGP";
            case IDR:
                return "IDR";
            case INR:
                return "INR";
            case JPY:
                return "JPY";
            case KRW:
                return "KRW";
            case MYR:
                return "MYR";
            case PHP:
                return "PHP";
            case QAR:
                return "QAR";
            case SAR:
                return "SAR";
            case SGD:
                return "SGD";
            case THB:
                return "THB";
            case VND:
                return "VND";
            case MOP:
                return "MOP";
            case BRL:
                return "BRL";
            case MXN:
                return "MXN";
            case CAD:
                return "CAD";
            case GBP:
                return "GBP";
            case RUB:
                return "RUB";
            case AUD:
                return "AUD";
            case COP:
                return "COP";
            case TRY:
                return "TRY";
            case RMB:
                return "CNY";
            case TWD:
                return "TWD";
            case USD:
                return "USD";
            case EUR:
                return "EUR";
            case CZK:
                return "CZK";

        }
        return "USD";
    }

    public static final String TAG = "GPCCurrency";
}
