package com.selvania.deliveryboy.models;

import java.io.Serializable;

/**
 * One roster slot of the rider. It is Serializable so a list of slots can travel in an intent
 * extra, and SessionManager keeps the list as Gson JSON, so every field must stay a plain value.
 * todayDate is set only on the first entry of a week (Roster) and is null elsewhere.
 */
public class RosterModel implements Serializable {
    private long id;
    private String date;
    private String inTime;
    private String outTime;
    private String status;
    private String todayDate;

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }
}
