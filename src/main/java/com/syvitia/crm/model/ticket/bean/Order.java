package com.syvitia.crm.model.ticket.bean;

/**
 * A pay item shown in the repayment dialog, and whether it was paid there.
 */
public class Order {
    private PayItem payItem;
    /**
     * True once this item was paid in the dialog; OrderAdapter then greys its cell and disables
     * it.
     */
    private boolean pay;

    public PayItem getPayItem() {
        return payItem;
    }

    public void setPayItem(PayItem payItem) {
        this.payItem = payItem;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }
}
