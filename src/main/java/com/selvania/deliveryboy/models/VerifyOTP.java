/*
 * Mirrors a nested reply to a one-time-code check: a meta block with reason, status and a message
 * carrying a title and a current and next page status, a rider profile, and a top-level error
 * string. Objects link only by reference: VerifyOTP points to a meta and a rider, the meta to its
 * message, and the message to its page status, with each link null until its setter runs. None of
 * the classes validates input, and each getter returns what was stored.
 */
package com.selvania.deliveryboy.models;

/**
 * The nested classes are declared without static, so each instance keeps an implicit reference to
 * an enclosing VerifyOTP and must be created from outside as outer.new VerifyOTPMeta() and so on,
 * not with plain new.
 */
public class VerifyOTP {
    private VerifyOTPMeta meta;
    private VerifyOTPRider rider;
    /**
     * A plain string beside meta and rider; nothing here ties its value to meta.status or to
     * whether rider is set.
     */
    private String error;

    public VerifyOTPMeta getMeta() {
        return meta;
    }

    public void setMeta(VerifyOTPMeta meta) {
        this.meta = meta;
    }

    public VerifyOTPRider getRider() {
        return rider;
    }

    public void setRider(VerifyOTPRider rider) {
        this.rider = rider;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Field and accessor names use underscores, so a mapper that goes by field names expects keys
     * written current_status and next_status.
     */
    public class VerifyOTPMetaMessagePageStatus {
        private String current_status;
        private String next_status;

        public String getCurrent_status() {
            return current_status;
        }

        public void setCurrent_status(String current_status) {
            this.current_status = current_status;
        }

        public String getNext_status() {
            return next_status;
        }

        public void setNext_status(String next_status) {
            this.next_status = next_status;
        }
    }

    /**
     * Reading a title takes two hops, getMessage().getTitle(), and the first call returns null if
     * the message was never set.
     */
    public class VerifyOTPMeta {
        private String reason;
        private VerifyOTPMetaMessage message;
        private String status;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public VerifyOTPMetaMessage getMessage() {
            return message;
        }

        public void setMessage(VerifyOTPMetaMessage message) {
            this.message = message;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    public class VerifyOTPMetaMessage {
        private String title;
        private VerifyOTPMetaMessagePageStatus page_status;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public VerifyOTPMetaMessagePageStatus getPage_status() {
            return page_status;
        }

        public void setPage_status(VerifyOTPMetaMessagePageStatus page_status) {
            this.page_status = page_status;
        }
    }

    /**
     * Rider profile; lat and lng are doubles that read 0.0 until set, so an unset position cannot
     * be told apart from a real point at 0.0, 0.0.
     */
    public class VerifyOTPRider {
        private String status;
        private String name;
        private double lat;
        private String address;
        private double lng;
        private String city;
        private String id;
        /**
         * Phone numbers and date of birth are strings with no format check, so leading zeros or a
         * plus sign are kept exactly as given.
         */
        private String contact_number;
        private String date_of_birth;
        private String email;
        private String emergency_contact_number;
        private String fcm_id;
        private String language;
        /**
         * Stored as given; nothing here checks whether the token is empty.
         */
        private String session_token;
        /**
         * The three flags are primitive booleans and read false until set.
         */
        private boolean online;
        private boolean monitoring;
        private boolean terms;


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

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLng() {
            return lng;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getId() {
            return id;
        }

        public void setContact_number(String contact_number) {
            this.contact_number = contact_number;
        }

        public String getAddress() {
            return address;
        }

        public void setDate_of_birth(String date_of_birth) {
            this.date_of_birth = date_of_birth;
        }

        public String getCity() {
            return city;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getContact_number() {
            return contact_number;
        }

        public void setEmergency_contact_number(String emergency_contact_number) {
            this.emergency_contact_number = emergency_contact_number;
        }

        public String getDate_of_birth() {
            return date_of_birth;
        }

        public void setFcm_id(String fcm_id) {
            this.fcm_id = fcm_id;
        }

        public String getEmail() {
            return email;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEmergency_contact_number() {
            return emergency_contact_number;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getFcm_id() {
            return fcm_id;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public String getLanguage() {
            return language;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getSession_token() {
            return session_token;
        }

        public void setMonitoring(boolean monitoring) {
            this.monitoring = monitoring;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        /**
         * Returns the primitive field under a get prefix, so false comes back both when online was
         * set false and when it was never set.
         */
        public boolean getOnline() {
            return online;
        }

        public void setSession_token(String session_token) {
            this.session_token = session_token;
        }

        public void setTerms(boolean terms) {
            this.terms = terms;
        }

    }
}
