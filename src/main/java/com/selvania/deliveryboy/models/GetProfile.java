/*
 * Models a profile reply as a tree of plain holders: GetProfile carries one meta part and one
 * rider part. The meta part carries a status, a reason and a list of city records, and the rider
 * part carries the rider's personal, contact, location and flag fields. All three nested types are
 * inner, non-static classes, so creating one directly needs an enclosing GetProfile instance, as
 * in profile.new GetProfileRider(). No constructor fills any field; every value comes only through
 * the setters, and object references stay null until set.
 */
package com.selvania.deliveryboy.models;

import java.util.List;

public class GetProfile {
    /**
     * Null until setMeta is called; getMeta returns the same reference that was stored, so changes
     * made through it show up here.
     */
    private GetProfileMeta meta;
    /**
     * Null until setRider is called.
     */
    private GetProfileRider rider;


    public GetProfileMeta getMeta() {
        return meta;
    }

    public void setMeta(GetProfileMeta meta) {
        this.meta = meta;
    }


    public GetProfileRider getRider() {
        return rider;
    }

    public void setRider(GetProfileRider rider) {
        this.rider = rider;
    }

    /**
     * One city entry of the meta list; id reads 0 and the four strings read null when never set.
     * created_at and updated_at are kept as raw text and never parsed here.
     */
    public class GetProfileMetaCities {
        private int id;
        private String name;
        private String status;
        private String created_at;
        private String updated_at;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }
    }

    /**
     * Status, reason and the city list sit side by side; nothing here checks that status and
     * reason agree or that cities is non-empty.
     */
    public class GetProfileMeta {

        private String status;
        private String reason;
        /**
         * Stored as the reference given to setCities, so a caller that later edits its own list
         * changes this one too.
         */
        private List<GetProfileMetaCities> cities;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }


        /**
         * It is null until setCities is called.
         */
        public List<GetProfileMetaCities> getCities() {
            return cities;
        }

        public void setCities(List<GetProfileMetaCities> cities) {
            this.cities = cities;
        }
    }

    /**
     * Rider record; lat and lng are primitive doubles, so an unset position reads as 0.0, 0.0
     * rather than null, and an unset id reads as 0.
     */
    public class GetProfileRider {

        private double lat;
        private String name;
        private int id;
        private String status;
        private String address;
        private String city;
        private String contact_number;
        private String date_of_birth;
        private String email;
        private String emergency_contact_number;
        private String fcm_id;
        private String language;
        private String session_token;
        /**
         * monitoring, online and terms start false and change only through their setters.
         */
        private boolean monitoring;
        private boolean online;
        private boolean terms;
        private double lng;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getContact_number() {
            return contact_number;
        }

        public void setContact_number(String contact_number) {
            this.contact_number = contact_number;
        }

        public String getDate_of_birth() {
            return date_of_birth;
        }

        public void setDate_of_birth(String date_of_birth) {
            this.date_of_birth = date_of_birth;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmergency_contact_number() {
            return emergency_contact_number;
        }

        public void setEmergency_contact_number(String emergency_contact_number) {
            this.emergency_contact_number = emergency_contact_number;
        }

        public String getFcm_id() {
            return fcm_id;
        }

        public void setFcm_id(String fcm_id) {
            this.fcm_id = fcm_id;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getSession_token() {
            return session_token;
        }

        public void setSession_token(String session_token) {
            this.session_token = session_token;
        }

        public void setMonitoring(boolean monitoring) {
            this.monitoring = monitoring;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setTerms(boolean terms) {
            this.terms = terms;
        }

    }


}
