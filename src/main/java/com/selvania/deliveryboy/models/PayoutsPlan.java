package com.selvania.deliveryboy.models;

/**
 * One slab row of a payout plan. planType tells the card it belongs to: 0 orders, 1 fuel,
 * 2 incentive, 4 commission. For commission rows slabPrice holds the percentage.
 */
public class PayoutsPlan {
    private long id;
    private int slabStart;
    private int slabEnd;
    private int slabPrice;
    private int unitPrice;
    private int isUnit;
    private int planType;

    public void setId(long id) {
        this.id = id;
    }

    public int getSlabStart() {
        return slabStart;
    }

    public void setSlabStart(int slabStart) {
        this.slabStart = slabStart;
    }

    public int getSlabEnd() {
        return slabEnd;
    }

    public void setSlabEnd(int slabEnd) {
        this.slabEnd = slabEnd;
    }

    public int getSlabPrice() {
        return slabPrice;
    }

    public void setSlabPrice(int slabPrice) {
        this.slabPrice = slabPrice;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getIsUnit() {
        return isUnit;
    }

    public void setIsUnit(int isUnit) {
        this.isUnit = isUnit;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }
}
