package com.garbelix.sdk.payment.bean;

public enum GPCPurchaseRestrictionRuleType {
    NOT_ALLOWED, // 没有购买资格, 不允许购买
    SINGLE, // 限购类型：单笔
    DAILY, // 限购类型：自然日
    MONTH // 限购类型：自然月
}
