/*
 * Models a terms reply with exactly the shape of the documents reply: a meta part holding status,
 * reason and a two-level message, and a rider part holding profile, contact, location and flag
 * fields. The fields match PostDocuments field for field, but the types are distinct, so values
 * cannot be moved between the two without copying each field. The message chain runs getMeta(),
 * getMessage(), getDetails(), then getTitle() or getMessage(), and each link is null until its
 * setter runs. All nested types are inner, non-static classes tied to an enclosing
 * PostTermsRequest instance.
 */
package com.selvania.deliveryboy.models;

public class PostTermsRequest {

    /**
     * Null until setMeta is called.
     */
    private PostTermsRequestMeta meta;
    /**
     * Null until setRider is called.
     */
    private PostTermsRequestRider rider;

    public PostTermsRequestMeta getMeta() {
        return meta;
    }

    public void setMeta(PostTermsRequestMeta meta) {
        this.meta = meta;
    }


    public PostTermsRequestRider getRider() {
        return rider;
    }

    public void setRider(PostTermsRequestRider rider) {
        this.rider = rider;
    }

    /**
     * Innermost level, with its own title and message text, separate from the outer title.
     */
    public class PostTermsRequestMetaMessageDetails {
        private String message;
        private String title;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }

    /**
     * details stays null until setDetails is called; title can be set without it.
     */
    public class PostTermsRequestMetaMessage {
        private String title;
        private PostTermsRequestMetaMessageDetails details;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public PostTermsRequestMetaMessageDetails getDetails() {
            return details;
        }

        public void setDetails(PostTermsRequestMetaMessageDetails details) {
            this.details = details;
        }

    }

    /**
     * status and reason are plain strings set independently; message is the nested object.
     */
    public class PostTermsRequestMeta {
        private String status;
        private PostTermsRequestMetaMessage message;
        private String reason;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }


        /**
         * Stores the given reference, so later edits to that object show through getMessage.
         */
        public void setMessage(PostTermsRequestMetaMessage message) {
            this.message = message;
        }

        public PostTermsRequestMetaMessage getMessage() {
            return message;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    /**
     * Rider record; unset lat and lng read as 0.0 and unset id as 0 because they are primitives,
     * while unset strings read as null.
     */
    public class PostTermsRequestRider {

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
