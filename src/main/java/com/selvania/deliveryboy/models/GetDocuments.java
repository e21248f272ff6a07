package com.selvania.deliveryboy.models;

import java.util.List;

/**
 * Reply of the documents request: the "profile" list holds one entry per uploaded document. The
 * snake_case field names match the keys they carry.
 */
public class GetDocuments {
    private List<GetDocumentsProfile> profile;

    public List<GetDocumentsProfile> getProfile() {
        return profile;
    }

    /**
     * One uploaded document: its label (aadhar_card, driving_licence, registration_certificate or
     * account_details) and the scheme-relative image URL.
     */
    public class GetDocumentsProfile {
        private String label;
        private String avatar_url;

        public String getLabel() {
            return label;
        }

        public String getAvatar_url() {
            return avatar_url;
        }
    }
}
