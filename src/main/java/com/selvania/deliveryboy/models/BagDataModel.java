package com.selvania.deliveryboy.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One bag row: an order with the SKU units collected, returned and dispatched and the amounts
 * collected and returned. It is Serializable because the list travels to ApprovedFragment in its
 * arguments. Gson fills it from the bag view reply by the serialized names.
 */
public class BagDataModel implements Serializable {
    @SerializedName("order_id")
    private long orderId;
    @SerializedName("sku_collected")
    private int skuCollected;
    @SerializedName("sku_returned")
    private int skuReturned;
    @SerializedName("sku_dispatched")
    private int skuDispatched;
    @SerializedName("amount_collected")
    private int amountCollected;
    @SerializedName("amount_returned")
    private int amountReturned;

    public long getOrderId() {
        return orderId;
    }

    public int getSkuCollected() {
        return skuCollected;
    }

    public int getSkuReturned() {
        return skuReturned;
    }

    public int getSkuDispatched() {
        return skuDispatched;
    }

    public int getAmountCollected() {
        return amountCollected;
    }

    public int getAmountReturned() {
        return amountReturned;
    }
}
