/*
 * Holds one delivery order for display: identity, amount, party, pin and coordinate fields, plus
 * event-time fields whose setters turn a full timestamp into a short clock string. Each time
 * setter parses its input with the pattern yyyy-MM-dd'T'HH:mm:ss and stores only HH:mm, or null
 * when the input is null or does not parse, the text "null" included. setOrderTime also fills
 * dateOrderTime with a day label from the same instant. Getters return the stored, shortened text,
 * never the input. Each setter builds fresh SimpleDateFormat instances rather than sharing any.
 */
package com.selvania.deliveryboy.models;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Order{
    private Integer id;
    /**
     * Boxed, so an order with no amount set reads as null; unboxing it into an int throws
     * NullPointerException.
     */
    private Integer amount;
    /**
     * Holds the HH:mm form built by setOrderTime, not the raw timestamp.
     */
    private String orderTime;
    private String customerName;
    private String customerAddress;
    private String customerPhoneNumber;
    private String vendorPhoneNumber;
    private String vendorName;
    private String vendorAddress;
    private String vendorOrderId;
    /**
     * cancelledTime, arrivedTime, acceptedTime, deliveredTime and dispatchedTime likewise hold
     * HH:mm text or null, never the raw timestamp.
     */
    private String cancelledTime;
    private String status;
    private String paymentType;
    private String arrivedTime;
    private String acceptedTime;
    private String deliveredTime;
    private String dispatchedTime;
    private String returned;
    private String customerUrl;
    private String customerPin;
    private String vendorPin;
    /**
     * Day label in the EEE, MMM d pattern (short weekday, short month, day of month) in the
     * default locale. setOrderTime writes it on a successful parse, and setDateOrderTime writes it
     * directly; whichever runs last wins.
     */
    private String dateOrderTime;
    /**
     * Null until setSkusList is called; stored by reference.
     */
    private ArrayList<SkusModel> skusList;
    /**
     * Starts true and changes only through setHasSkus, whether or not skusList is set.
     */
    private boolean hasSkus = true;

    /**
     * Boxed, so any of the four coordinates reads as null when never set.
     */
    private Double fromLat;
    private Double fromLng;
    private Double toLat;
    private Double toLng;
    public String getCustomerPin() {
        return customerPin;
    }

    public void setCustomerPin(String customerPin) {
        this.customerPin = customerPin;
    }

    public String getVendorPin() {
        return vendorPin;
    }

    public void setVendorPin(String vendorPin) {
        this.vendorPin = vendorPin;
    }

    public String getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(String arrivedTime) {
        Date newDate = null;
        // Parsing may stop after the seconds and leave later characters unread, so an input with a
        // trailing suffix can still parse. An input whose time part is 14:05:30 is stored as
        // 14:05. Parse and format both use the default time zone and locale.
        if (arrivedTime !=null && arrivedTime != "null") {
            try {
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                newDate = spf.parse(arrivedTime);
                spf = new SimpleDateFormat("HH:mm");
                String newDateString = spf.format(newDate);
                // Logs each successfully shortened time at debug level under the tag string.
                Log.d("string", "" + newDateString);
                this.arrivedTime = newDateString;
            } catch (ParseException e) {
                e.printStackTrace();
                this.arrivedTime = null;
            }
        }else {
            this.arrivedTime = null;
        }

    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setAcceptedTime(String acceptedTime) {
        Date newDate = null;
        // Same conversion as setArrivedTime. Passing getAcceptedTime() back in fails to parse,
        // since HH:mm lacks the date part, and so clears the field.
        if (acceptedTime !=null && acceptedTime != "null") {
            try {
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                newDate = spf.parse(acceptedTime);
                spf = new SimpleDateFormat("HH:mm");
                String newDateString = spf.format(newDate);
                Log.d("string", "" + newDateString);
                this.acceptedTime = newDateString;
            } catch (ParseException e) {
                e.printStackTrace();
                this.acceptedTime = null;
            }
        }else {
            this.acceptedTime = null;
        }

    }

    public void setId(Integer id) {
        this.id = id;
    }


    public void setReturned(String returned) {
        this.returned = returned;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setOrderTime(String orderTime) {
        Date newDate;
        SimpleDateFormat spf;
        // Three formatters share one parsed Date: the HH:mm form goes to orderTime and the EEE,
        // MMM d label goes to dateOrderTime. If parsing throws, or the input is null, neither
        // branch writes dateOrderTime, so it keeps whatever it held before while orderTime becomes
        // null.
        if (orderTime !=null && orderTime != "null") {
            try {
                spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat spf2 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat spf3 = new SimpleDateFormat("EEE, MMM d");
                newDate = spf.parse(orderTime);
                String newDateString = spf2.format(newDate);
                dateOrderTime = spf3.format(newDate);
                Log.d("string", "" + newDateString);
                this.orderTime = newDateString;
            } catch (ParseException e) {
                e.printStackTrace();
                this.orderTime = null;
            }
        }else {
            this.orderTime = null;
        }
    }

    public void setCancelledTime(String cancelledTime) {
        Date newDate = null;
        // Same conversion and null rules as setArrivedTime.
        if (cancelledTime !=null && cancelledTime != "null") {
            try {
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                newDate = spf.parse(cancelledTime);
                spf = new SimpleDateFormat("HH:mm");
                String newDateString = spf.format(newDate);
                Log.d("string", "" + newDateString);
                this.cancelledTime = newDateString;
            } catch (ParseException e) {
                e.printStackTrace();
                this.cancelledTime = null;
            }
        }else {
            this.cancelledTime = null;
        }

    }

    public void setDispatchedTime(String dispatchedTime) {
        Date newDate = null;
        // Same conversion and null rules as setArrivedTime.
        if(dispatchedTime !=null && dispatchedTime != "null")
        {
            try {
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                newDate = spf.parse(dispatchedTime);
                spf = new SimpleDateFormat("HH:mm");
                String newDateString = spf.format(newDate);
                Log.d("string", "" + newDateString);
                this.dispatchedTime = newDateString;
            } catch (ParseException e) {
                e.printStackTrace();
                this.dispatchedTime = null;
            }
        }else{
            this.dispatchedTime = null;
        }

    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setVendorPhoneNumber(String vendorPhoneNumber) {
        this.vendorPhoneNumber = vendorPhoneNumber;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setDeliveredTime(String deliveredTime) {
        Date newDate = null;
        // Same conversion and null rules as setArrivedTime.
        if(deliveredTime !=null && deliveredTime != "null")
        {
            try {
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                newDate = spf.parse(deliveredTime);
                spf = new SimpleDateFormat("HH:mm");
                String newDateString = spf.format(newDate);
                Log.d("string", "" + newDateString);
                this.deliveredTime = newDateString;
            } catch (ParseException e) {
                e.printStackTrace();
                this.deliveredTime = null;
            }
        }else {
            this.deliveredTime = null;
        }

    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReturned() {
        return returned;
    }

    public String getAcceptedTime() {
        return acceptedTime;
    }

    public String getCancelledTime() {
        return cancelledTime;
    }

    public Integer getId() {
        return id;
    }

    public Integer getAmount() {
        return amount;
    }

    /**
     * Returns HH:mm or null; the day of the order is only available through getDateOrderTime.
     */
    public String getOrderTime() {
        return orderTime;
    }

    public String getDispatchedTime() {
        return dispatchedTime;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getVendorPhoneNumber() {
        return vendorPhoneNumber;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getDeliveredTime() {
        return deliveredTime;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getVendorAddress() {
        return vendorAddress;
    }

    public void setVendorAddress(String vendorAddress) {
        this.vendorAddress = vendorAddress;
    }

    public String getDateOrderTime() {
        return dateOrderTime;
    }

    public String getVendorOrderId() {
        return vendorOrderId;
    }

    public void setVendorOrderId(String vendorOrderId) {
        this.vendorOrderId = vendorOrderId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Overwrites the label without touching orderTime; a later successful setOrderTime replaces it
     * again.
     */
    public void setDateOrderTime(String dateOrderTime) {
        this.dateOrderTime = dateOrderTime;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public void setCustomerUrl(String customerUrl) {
        this.customerUrl = customerUrl;
    }

    public boolean isHasSkus() {
        return hasSkus;
    }

    public void setHasSkus(boolean hasSkus) {
        this.hasSkus = hasSkus;
    }

    /**
     * Returns the stored list itself, so edits made through it change this order's items.
     */
    public ArrayList<SkusModel> getSkusList() {
        return skusList;
    }

    public void setSkusList(ArrayList<SkusModel> skusList) {
        this.skusList = skusList;
    }

    public Double getToLat() {
        return toLat;
    }

    public void setToLat(Double toLat) {
        this.toLat = toLat;
    }

    public Double getToLng() {
        return toLng;
    }

    public void setToLng(Double toLng) {
        this.toLng = toLng;
    }

    public Double getFromLat() {
        return fromLat;
    }

    public void setFromLat(Double fromLat) {
        this.fromLat = fromLat;
    }

    public Double getFromLng() {
        return fromLng;
    }

    public void setFromLng(Double fromLng) {
        this.fromLng = fromLng;
    }
}
