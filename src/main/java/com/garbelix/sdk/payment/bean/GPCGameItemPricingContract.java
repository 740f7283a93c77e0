/*
 * Turns one subscription offer contract into a flat pricing record: create copies the token, tags,
 * price, currency and raw billing period, then derives a period unit with its count and a contract
 * mode. The period string is matched by BillingPeriod against a sign, a 'P' and optional year,
 * month, week and day parts, and only the largest nonzero part is kept. The mode comes from the
 * recurrence mode, the price in micros and the cycle count, and the default General is kept when
 * none of the checked cases apply. createGameItemPriceProxy then exposes the price fields through
 * GameItemPriceProxy, with the original and current price being the same values.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.bean.price.GameItemPriceProxy;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GPCGameItemPricingContract {
    public static final String TAG = "GPCGameItemPricingContract";

    public static final int GPCPricingContractModeGeneral = 0;
    public static final int GPCPricingContractModeTrial = 1;
    public static final int GPCPricingContractModeSingleDisount = 2;
    public static final int GPCPricingContractModeMultipleDiscount = 3;

    public static final int GPCPricingContractPeriodUnitDay = 0;
    public static final int GPCPricingContractPeriodUnitWeek = 1;
    public static final int GPCPricingContractPeriodUnitMonth = 2;
    public static final int GPCPricingContractPeriodUnitYear = 3;

    public static class BillingPeriod {
        /**
         * Each part carries its own optional sign and there is no time part, so "P1M" and "p2w"
         * match but "PT1H" does not. A bare "P" also matches because every part is optional, which
         * is why parse checks the groups separately.
         */
        public static final Pattern PERIOD_PATTERN =
                Pattern.compile(
                        "([-+]?)P" // a sign (+ or -), and the 'P' char
                                + "(?:([-+]?[0-9]+)Y)?" // year-period: an integer followed by 'Y'
                                + "(?:([-+]?[0-9]+)M)?" // month-period: an integer followed by 'M'
                                + "(?:([-+]?[0-9]+)W)?" // week-period: an integer followed by 'W'
                                + "(?:([-+]?[0-9]+)D)?", // day-period: an integer followed by 'D'
                        Pattern.CASE_INSENSITIVE);
        public int years;
        public int months;
        public int weeks;
        public int days;

        /**
         * An absent group gives 0; otherwise only the group's own text is parsed, including a sign
         * written inside it, so "-2" gives -2. A value past int range, such as "99999999999",
         * makes Integer.parseInt throw NumberFormatException, which parse catches.
         */
        public static int parseValue(CharSequence charSequence, String str, int sign) {
            if (str == null) {
                return 0;
            }
            return Integer.parseInt(str);
        }

        /**
         * Returns null when the text does not match, when no part is present, or when a number
         * fails to parse (logged). For example, "P1Y6M" gives years 1, months 6, weeks 0 and days
         * 0.
         */
        public static BillingPeriod parse(CharSequence charSequence) {
            Matcher matcher = PERIOD_PATTERN.matcher(charSequence);
            try {
                if (matcher.matches()) {
                    BillingPeriod period = new BillingPeriod();
                    int sign = "-".equals(matcher.group(1)) ? -1 : 1;
                    String year = matcher.group(2);
                    String month = matcher.group(3);
                    String week = matcher.group(4);
                    String day = matcher.group(5);
                    // Rejects a match such as "P" that has no parts, so a non-null result always
                    // has at least one group present.
                    if (year != null || month != null || week != null || day != null) {
                        period.years = parseValue(charSequence, year, sign);
                        period.months = parseValue(charSequence, month, sign);
                        period.weeks = parseValue(charSequence, week, sign);
                        period.days = parseValue(charSequence, day, sign);
                        return period;
                    }
                }
            } catch (Exception ignore) {
                LogUtils.e(TAG, "", ignore);
            }
            return null;
        }
    }

    public String offerToken;
    public String price;
    public String currencyCode;
    public long priceAmountMicros;
    /**
     * Stays General when the recurrence mode is neither 1 nor 2, or when a finite contract has a
     * cycle count of zero or less.
     */
    public int contractMode = GPCPricingContractModeGeneral;
    public int numberOfUnits;
    /**
     * Holds one of the PeriodUnit constants; the default 0 is the same as Day, so a period that
     * fails to parse reads as days.
     */
    public int unit;
    public String originalBillingPeriod;
    public int numberOfPeriods;
    public List<String> promotionTags = new ArrayList<>();

    /**
     * contract is dereferenced straight away, so it must not be null. The raw period is copied
     * before parsing, so getOriginalBillingPeriod still returns it when parsing fails.
     */
    public static GPCGameItemPricingContract create(
            String offerToken,
            List<String> promotionTags,
            GPCSubscriptionOfferDetails.Contract contract) {
        GPCGameItemPricingContract gameItemPricingContract = new GPCGameItemPricingContract();
        gameItemPricingContract.setOfferToken(offerToken);
        gameItemPricingContract.setPromotionTags(promotionTags);
        gameItemPricingContract.setPrice(contract.getPrice());
        gameItemPricingContract.setPriceAmountMicros(contract.getPriceAmountMicros());
        gameItemPricingContract.setCurrencyCode(contract.getCurrencyCode());
        gameItemPricingContract.setOriginalBillingPeriod(contract.getBillingPeriod());
        gameItemPricingContract.setNumberOfPeriods(contract.getBillingCycleCount());
        try {
            BillingPeriod billingPeriod = BillingPeriod.parse(contract.getBillingPeriod());
            if (billingPeriod != null) {
                // The checks run from the largest unit down and the first nonzero one wins,
                // dropping the rest. For example, "P1Y6M" becomes unit Year with 1 unit, and the
                // six months are lost. A negative count is also nonzero and is taken as it is.
                if (0 != billingPeriod.years) {
                    gameItemPricingContract.setUnit(GPCPricingContractPeriodUnitYear);
                    gameItemPricingContract.setNumberOfUnits(billingPeriod.years);
                } else if (0 != billingPeriod.months) {
                    gameItemPricingContract.setUnit(GPCPricingContractPeriodUnitMonth);
                    gameItemPricingContract.setNumberOfUnits(billingPeriod.months);
                } else if (0 != billingPeriod.weeks) {
                    gameItemPricingContract.setUnit(GPCPricingContractPeriodUnitWeek);
                    gameItemPricingContract.setNumberOfUnits(billingPeriod.weeks);
                } else if (0 != billingPeriod.days) {
                    gameItemPricingContract.setUnit(GPCPricingContractPeriodUnitDay);
                    gameItemPricingContract.setNumberOfUnits(billingPeriod.days);
                } else {
                    // Reached for a period such as "P0D", whose parts are all zero; unit and
                    // numberOfUnits both keep 0.
                    LogUtils.e(TAG, "BillingPeriod parse unknown " + contract.getBillingPeriod());
                }
            } else {
                LogUtils.e(TAG, "BillingPeriod parse error " + contract.getBillingPeriod());
            }
        } catch (Throwable ignored) {
            LogUtils.e(TAG,"", ignored);
            // -1 marks an unknown unit count; unit keeps whatever it held when the throw happened.
            gameItemPricingContract.setNumberOfUnits(-1);
        }
        // recurrence mode 1: infinite recurring, 2: finite recurring
        if (1 == contract.getRecurrenceMode()) {
            gameItemPricingContract.setContractMode(GPCPricingContractModeGeneral);
        } else if (2 == contract.getRecurrenceMode()) {
            if (0 == contract.getPriceAmountMicros()) {
                gameItemPricingContract.setContractMode(GPCPricingContractModeTrial);
            } else if (1 < contract.getBillingCycleCount()) {
                gameItemPricingContract.setContractMode(GPCPricingContractModeMultipleDiscount);
            } else if (1 == contract.getBillingCycleCount()) {
                gameItemPricingContract.setContractMode(GPCPricingContractModeSingleDisount);
            } else {
                LogUtils.e(TAG, "ContractMode error mode: " + contract.getRecurrenceMode() + ", CycleCount:" + contract.getBillingCycleCount());
            }
        } else {
            LogUtils.e(TAG, "ContractMode error mode: " + contract.getRecurrenceMode());
        }
        return gameItemPricingContract;
    }

    /**
     * The anonymous proxy reads the outer object's fields on every call, so a setter used after
     * the proxy is made changes what the proxy returns. The original price and the current price
     * both come from the same price fields.
     */
    public GameItemPriceProxy createGameItemPriceProxy() {
        return new GameItemPriceProxy() {
            @Override
            public String getOriginalPrice() {
                return GPCGameItemPricingContract.this.getPrice();
            }

            @Override
            public long getOriginalPriceAmountMicros() {
                return GPCGameItemPricingContract.this.getPriceAmountMicros();
            }

            @Override
            public String getPrice() {
                return GPCGameItemPricingContract.this.getPrice();
            }

            @Override
            public long getPriceAmountMicros() {
                return GPCGameItemPricingContract.this.getPriceAmountMicros();
            }

            @Override
            public String getPriceCurrencyCode() {
                return GPCGameItemPricingContract.this.getCurrencyCode();
            }
        };
    }

    public int getContractMode() {
        return contractMode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getNumberOfPeriods() {
        return numberOfPeriods;
    }

    public int getNumberOfUnits() {
        return numberOfUnits;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public String getOriginalBillingPeriod() {
        return originalBillingPeriod;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public List<String> getPromotionTags() {
        return promotionTags;
    }

    public int getUnit() {
        return unit;
    }

    public void setContractMode(int contractMode) {
        this.contractMode = contractMode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setNumberOfPeriods(int numberOfPeriods) {
        this.numberOfPeriods = numberOfPeriods;
    }

    public void setNumberOfUnits(int numberOfUnits) {
        this.numberOfUnits = numberOfUnits;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public void setOriginalBillingPeriod(String originalBillingPeriod) {
        this.originalBillingPeriod = originalBillingPeriod;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    /**
     * Replaces the list with the reference given, so a null argument leaves getPromotionTags
     * returning null.
     */
    public void setPromotionTags(List<String> promotionTags) {
        this.promotionTags = promotionTags;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
