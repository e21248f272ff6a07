package com.selvania.deliveryboy.models;

import com.google.gson.annotations.SerializedName;

/**
 * One rider notification. type is one of fine, adjustment, command, incentive or deduction and
 * picks the row icon; seen greys the row. Gson fills it by the serialized names.
 */
public class NotificationModel {
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("date")
    private String date;
    @SerializedName("type")
    private String type;
    @SerializedName("seen")
    private boolean seen;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
