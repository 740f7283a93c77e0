package com.garbelix.tsh.bridge;

/**
 * The repayment registered with the bridge, as the help pages may release it.
 */
public interface GPCFraudRepayment {
    void destroy();
}
