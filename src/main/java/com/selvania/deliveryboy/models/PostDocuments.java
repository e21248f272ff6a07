/*
 * Models a documents reply with the same two-part shape as the profile reply. The meta part holds
 * status, reason and a nested message, and the rider part holds the rider's profile, contact,
 * location and flag fields. The message nests twice: PostDocumentsMetaMessage holds a title and a
 * PostDocumentsMetaMessageDetails, which holds its own title and message text. A reader therefore
 * walks getMeta().getMessage().getDetails().getMessage() and must handle null at each step. Every
 * nested type is an inner, non-static class, so creating one needs an enclosing PostDocuments
 * instance.
 */
package com.selvania.deliveryboy.models;

public class PostDocuments {
    /**
     * Null until setMeta is called.
     */
    private PostDocumentsMeta meta;
    /**
     * Null until setRider is called.
     */
    private PostDocumentsRider rider;


    public PostDocumentsMeta getMeta() {
        return meta;
    }

    public void setMeta(PostDocumentsMeta meta) {
        this.meta = meta;
    }


    public PostDocumentsRider getRider() {
        return rider;
    }

    public void setRider(PostDocumentsRider rider) {
        this.rider = rider;
    }

    /**
     * Innermost message level; its title is separate from the outer message's title, and either
     * may be set without the other.
     */
    public class PostDocumentsMetaMessageDetails {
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
     * Middle level; details stays null until setDetails is called.
     */
    public class PostDocumentsMetaMessage {
        private String title;
        private PostDocumentsMetaMessageDetails details;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public PostDocumentsMetaMessageDetails getDetails() {
            return details;
        }

        public void setDetails(PostDocumentsMetaMessageDetails details) {
            this.details = details;
        }

    }

    /**
     * Meta part of a documents reply. Here message is a nested object, unlike the city list
     * returned by GetProfileMeta.getCities.
     */
    public class PostDocumentsMeta {
        /**
         * status and reason are independent strings; nothing here ties one to the other.
         */
        private String status;
        /**
         * Null until setMessage is called; setting it fills neither status nor reason.
         */
        private PostDocumentsMetaMessage message;
        private String reason;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }


        /**
         * Stores the reference as given, so later changes to the passed object show through
         * getMessage.
         */
        public void setMessage(PostDocumentsMetaMessage message) {
            this.message = message;
        }

        public PostDocumentsMetaMessage getMessage() {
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
     * Same fields as GetProfile.GetProfileRider but a separate type, so a value of one cannot be
     * assigned to the other, and a field added to one is not added to the other. lat and lng read
     * 0.0 and id reads 0 when unset.
     */
    public class PostDocumentsRider {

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
         * The three flags start false and change only through their setters.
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
