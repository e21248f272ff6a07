package com.selvania.deliveryboy.models;

import com.google.gson.annotations.SerializedName;

/**
 * One asset given to the rider, shown by its image URL. Gson fills it by the serialized name.
 */
public class AssetsModel {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
