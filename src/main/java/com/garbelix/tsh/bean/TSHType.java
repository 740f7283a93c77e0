package com.garbelix.tsh.bean;

/**
 * Which help page a panel opens.
 */
public enum TSHType {
    TICKETS, LIST, REPAYMENT, TICKET_DETAIL
}
