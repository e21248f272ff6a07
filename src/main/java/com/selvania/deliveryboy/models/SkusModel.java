/*
 * Holds one line item of an order. Each field is bound to a snake_case JSON key through Gson's
 * SerializedName, and the class is marked Serializable for Java serialization.
 */
package com.selvania.deliveryboy.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SkusModel implements Serializable {
    /**
     * The Long ids are boxed, so a key missing from the JSON leaves them null.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("sku_id")
    private Long skuId;
    @SerializedName("sku_description")
    private String skuDescription;
    /**
     * The int counts and amounts read 0 when their key is absent, so a 0 cannot be told apart from
     * a missing key.
     */
    @SerializedName("sku_unit_cost")
    private int skuUnitCost;
    @SerializedName("sku_units")
    private int skuUnits;
    @SerializedName("sku_units_delivered")
    private int skuUnitDelivered;
    /**
     * Kept as an int like the unit cost, so amounts carry no fractional part.
     */
    @SerializedName("sku_amount_collected")
    private int skuAmountCollected;
    @SerializedName("order_id")
    private Long orderId;
    /**
     * Filled from the key sku_units_returned, so getSkuUnitRemaining returns that value as sent.
     */
    @SerializedName("sku_units_returned")
    private int skuUnitRemaining;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSkuId() {
        return skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    public String getSkuDescription() {
        return skuDescription;
    }

    public void setSkuDescription(String skuDescription) {
        this.skuDescription = skuDescription;
    }

    public int getSkuUnitCost() {
        return skuUnitCost;
    }

    public void setSkuUnitCost(int skuUnitCost) {
        this.skuUnitCost = skuUnitCost;
    }

    public int getSkuUnits() {
        return skuUnits;
    }

    public void setSkuUnits(int skuUnits) {
        this.skuUnits = skuUnits;
    }

    public int getSkuUnitDelivered() {
        return skuUnitDelivered;
    }

    public void setSkuUnitDelivered(int skuUnitDelivered) {
        this.skuUnitDelivered = skuUnitDelivered;
    }

    public int getSkuAmountCollected() {
        return skuAmountCollected;
    }

    public void setSkuAmountCollected(int skuAmountCollected) {
        this.skuAmountCollected = skuAmountCollected;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getSkuUnitRemaining() {
        return skuUnitRemaining;
    }

    public void setSkuUnitRemaining(int skuUnitRemaining) {
        this.skuUnitRemaining = skuUnitRemaining;
    }
}
