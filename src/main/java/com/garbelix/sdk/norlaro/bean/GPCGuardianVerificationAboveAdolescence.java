/*
 * Plain label-and-integer pair with getters and setters, and a toString that prints both fields.
 */
package com.garbelix.sdk.norlaro.bean;

/**
 *
 * 大于等于 adolescence 的配置
 */
public class GPCGuardianVerificationAboveAdolescence {
    public String label;
    public int value;

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "GPCGuardianVerificationAboveAdolescence{" +
                "label='" + label + '\'' +
                ", value=" + value +
                '}';
    }
}
