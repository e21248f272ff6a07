/*
 * Plain holder of one training video's title, description, channel and thumbnail, set field by
 * field through setters and read back through getters, with no logic or checks of its own. Each
 * getter returns exactly what was last set, so an unset field reads as null.
 */
package com.selvania.deliveryboy.models;

/**
 * One video of the training channel. videoUrl holds the YouTube video id, not a URL: the player
 * is given it as the id.
 */
public class TrainingVideoModel {
    private String videoUrl;
    private String title;
    private String description;
    private String channelName;
    private String channelId;
    private String thumbnailUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * channelId can be written here, but no method of this class returns it.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
