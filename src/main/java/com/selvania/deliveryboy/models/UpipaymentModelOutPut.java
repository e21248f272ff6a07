/*
 * Flat record of one payment outcome: order and rider ids, amount, billing reference, status, date
 * and time, all stored as strings and returned unchanged. Nothing ties it to UpipaymentModel, so
 * copying matching values such as OrderId or BillingRefNo across is left to the caller.
 */
package com.selvania.deliveryboy.models;

public class UpipaymentModelOutPut {
    private String OrderId;
    private String RiderId;
    private String Amount;
    private String BillingRefNo;
    /**
     * Status is free text; no fixed set of values is checked.
     */
    private String Status;
    private String Date;
    private String Time;

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getRiderId() {
        return RiderId;
    }

    public void setRiderId(String riderId) {
        RiderId = riderId;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getBillingRefNo() {
        return BillingRefNo;
    }

    public void setBillingRefNo(String billingRefNo) {
        BillingRefNo = billingRefNo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
