/*
 * Holds one monitoring status row as it moves between DatabaseHelper and its callers, with every
 * value, ids and coordinates included, kept as a String. Several accessors use names that differ
 * from the fields they touch: getStatus reads network_status, getTimestamp reads created_at,
 * getGps_status reads gps and getNetwork_call reads internet_connection.
 */
package com.selvania.deliveryboy.localdata.entities;

public class StatusTable {
    String s_id;
    String network_status;
    String created_at;
    String gps;
    String internet_connection;
    String mobile_data;
    String device_id;
    String lat;
    String lng;
    String order_ids;

    /**
     * DatabaseHelper uses this form when reading cursor rows and fills the fields through setters;
     * any field not set stays null.
     */
    public StatusTable(){

    }

    /**
     * Arguments map by position: status goes to network_status, timestamp to created_at,
     * gps_status to gps and network_call to internet_connection.
     */
    public StatusTable(String s_id,String status,String timestamp,String gps_status,String network_call,String mobile_data,String device_id,String lat,String lng,String order_ids){
        this.s_id=s_id;
        this.network_status=status;
        this.created_at=timestamp;
        this.gps=gps_status;
        this.internet_connection=network_call;
        this.mobile_data=mobile_data;
        this.device_id=device_id;
        this.lat=lat;
        this.lng=lng;
        this.order_ids=order_ids;
    }

    public String getStatus(){
        return network_status;
    }
    public void setStatus(String status){
        this.network_status=status;
    }
    public String getTimestamp(){
        return created_at;
    }
    public void setTimestamp(String timestamp){
        this.created_at=timestamp;
    }
    public String getGps_status(){
        return gps;
    }
    public void setGps_status(String gps_status){
        this.gps=gps_status;
    }
    public String getNetwork_call(){
        return internet_connection;
    }
    public void setNetwork_call(String network_call){
        this.internet_connection=network_call;
    }
    public String getMobile_data(){
        return mobile_data;
    }
    public void setMobile_data(String mobile_data){
        this.mobile_data=mobile_data;
    }
    public String getDevice_id(){
        return device_id;
    }
    public void setDevice_id(String device_id){
        this.device_id=device_id;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * Order ids are kept as one comma-separated string, and DatabaseHelper strips stray commas
     * from it on insert.
     */
    public String getOrderIds() {
        return order_ids;
    }

    public void setOrderIds(String orderIds) {
        this.order_ids = orderIds;
    }
}
