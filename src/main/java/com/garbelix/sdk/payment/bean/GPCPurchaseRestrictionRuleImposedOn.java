/*
 * Describes one purchase restriction applied to a buyer: the rule type, the quota amount and its
 * currency, how much is used and how much remains. Values are stored exactly as given; nothing
 * here checks that used plus remaining equals the quota.
 */
package com.garbelix.sdk.payment.bean;

public class GPCPurchaseRestrictionRuleImposedOn {
	public GPCPurchaseRestrictionRuleType ruleType; // 购买限制规则类型
	public double quota; // 限定金额
	public GPCCurrency.Currency currency; // 限定金额币种
	public double usedQuote; // 已用额度
	public double remainingQuota; // 剩余额度

	public GPCCurrency.Currency getCurrency() {
		return currency;
	}

	public double getQuota() {
		return quota;
	}

	public double getRemainingQuota() {
		return remainingQuota;
	}

	public GPCPurchaseRestrictionRuleType getRuleType() {
		return ruleType;
	}

	public double getUsedQuote() {
		return usedQuote;
	}

	public void setCurrency(GPCCurrency.Currency currency) {
		this.currency = currency;
	}

	public void setQuota(double quota) {
		this.quota = quota;
	}

	public void setRemainingQuota(double remainingQuota) {
		this.remainingQuota = remainingQuota;
	}

	public void setRuleType(GPCPurchaseRestrictionRuleType ruleType) {
		this.ruleType = ruleType;
	}

	public void setUsedQuote(double usedQuote) {
		this.usedQuote = usedQuote;
	}

}
