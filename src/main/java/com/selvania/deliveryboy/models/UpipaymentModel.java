/*
 * Holds one payment record as three independently settable parts: a header of request identifiers,
 * a detail block of transaction and merchant data, and a response block with a numeric code and
 * message. The outer class only stores and hands back references to these parts and builds none of
 * them. A caller creates each nested object, fills it through its setters and attaches it with
 * setHeader, setDetail or setResponse. No method validates, copies or converts anything, so every
 * value read back is exactly what was last stored, and a part never set reads as null.
 */
package com.selvania.deliveryboy.models;

/**
 * All three nested types are static, so they can be created with plain new and used apart from any
 * UpipaymentModel instance.
 */
public class UpipaymentModel {
    /**
     * Fields start with a capital letter, so any tool that maps by field name rather than through
     * the getters and setters sees these exact capitalized names.
     */
    private UpipaymentModelHeader Header;
    private UpipaymentModelDetail Detail;
    private UpipaymentModelResponse Response;

    /**
     * Returns the stored reference itself, so changes made through it show up in this model; it is
     * null until setDetail is called.
     */
    public UpipaymentModelDetail getDetail() {
        return Detail;
    }

    public UpipaymentModelHeader getHeader() {
        return Header;
    }

    public UpipaymentModelResponse getResponse() {
        return Response;
    }

    public void setDetail(UpipaymentModelDetail detail) {
        Detail = detail;
    }

    public void setHeader(UpipaymentModelHeader header) {
        Header = header;
    }

    public void setResponse(UpipaymentModelResponse response) {
        Response = response;
    }

    /**
     * Identifier block whose four values are kept as strings with no format check, so a numeric
     * version or method id must be compared as text or parsed by the caller.
     */
    public static class UpipaymentModelHeader{
        private String UserId;
        private String ApplicationId;
        private String VersionNo;
        private String MethodId;

        public String getApplicationId() {
            return ApplicationId;
        }

        public String getMethodId() {
            return MethodId;
        }

        public String getUserId() {
            return UserId;
        }

        public String getVersionNo() {
            return VersionNo;
        }

        public void setApplicationId(String applicationId) {
            ApplicationId = applicationId;
        }

        public void setMethodId(String methodId) {
            MethodId = methodId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public void setVersionNo(String versionNo) {
            VersionNo = versionNo;
        }
    }
    /**
     * Result block; ParameterJson is held as raw text and is not parsed here, so any structure
     * inside it must be decoded by whoever reads it.
     */
    public static class UpipaymentModelResponse{
        private String AppVersion;
        private String ParameterJson;

        /**
         * A primitive int defaults to 0, so a response whose code was never set cannot be told
         * apart from one set to 0.
         */
        private int ResponseCode;
        private String ResponseMsg;

        public int getResponseCode() {
            return ResponseCode;
        }

        public String getAppVersion() {
            return AppVersion;
        }

        public String getParameterJson() {
            return ParameterJson;
        }

        public String getResponseMsg() {
            return ResponseMsg;
        }

        public void setAppVersion(String appVersion) {
            AppVersion = appVersion;
        }
        public void setParameterJson(String parameterJson) {
            ParameterJson = parameterJson;
        }

        public void setResponseCode(int responseCode) {
            ResponseCode = responseCode;
        }

        public void setResponseMsg(String responseMsg) {
            ResponseMsg = responseMsg;
        }
    }
    /**
     * Transaction detail block with no logic of its own: every setter overwrites one field and
     * accepts null, empty or any text, and every getter returns the value unchanged.
     */
    public static class UpipaymentModelDetail{
        /**
         * The int fields here (batch, loyalty points, invoice, print flag, transaction type) read
         * 0 until set, while the string fields read null.
         */
        private int BatchNumber;
        private int LoyaltyPointsAwarded;
        private int InvoiceNumber;
        private String AcquirerName;
        private String AcquiringBankCode;
        /**
         * Amounts are kept as strings, so nothing here rounds or checks them; for example "100.50"
         * and "100.5" are stored and returned as two different values.
         */
        private String AmountProcessed;
        private String ApprovalCode;
        private String AuthAmoutPaise;
        /**
         * Stored as an int rather than a boolean, so any value, not only 0 or 1, is accepted and
         * returned as is.
         */
        private int PrintCardholderName;
        private String BillingRefNo;
        private String CardNumber;
        private String CardType;
        private String HostResponse;
        private String MerchantAddress;
        private String MerchantCity;
        private String MerchantId;
        private int TransactionType;
        private String MerchantName;
        private String PlutusTransactionLogID;
        private String PlutusVersion;
        private String VendorPhone;
        private String RiderId;
        private String OrderId;
        private String Remark;
        private String RetrievalReferenceNumber;
        private String TerminalId;
        /**
         * Date and time are separate strings with no parsing, so combining or ordering records by
         * time requires the caller to parse both with a known format.
         */
        private String TransactionDate;
        private String TransactionTime;

        public String getOrderId() {
            return OrderId;
        }

        public String getRiderId() {
            return RiderId;
        }

        public String getVendorPhone() {
            return VendorPhone;
        }

        public void setOrderId(String orderId) {
            OrderId = orderId;
        }

        public void setRiderId(String riderId) {
            RiderId = riderId;
        }

        public void setVendorPhone(String vendorPhone) {
            VendorPhone = vendorPhone;
        }

        public int getBatchNumber() {
            return BatchNumber;
        }

        public int getLoyaltyPointsAwarded() {
            return LoyaltyPointsAwarded;
        }

        public int getInvoiceNumber() {
            return InvoiceNumber;
        }

        public String getAcquirerName() {
            return AcquirerName;
        }

        public String getAcquiringBankCode() {
            return AcquiringBankCode;
        }

        public String getAmountProcessed() {
            return AmountProcessed;
        }

        public String getApprovalCode() {
            return ApprovalCode;
        }

        public String getAuthAmoutPaise() {
            return AuthAmoutPaise;
        }

        public int getPrintCardholderName() {
            return PrintCardholderName;
        }

        public String getBillingRefNo() {
            return BillingRefNo;
        }

        public String getCardNumber() {
            return CardNumber;
        }

        public String getCardType() {
            return CardType;
        }

        public String getHostResponse() {
            return HostResponse;
        }

        public String getMerchantAddress() {
            return MerchantAddress;
        }

        public String getMerchantCity() {
            return MerchantCity;
        }

        public String getMerchantId() {
            return MerchantId;
        }

        public int getTransactionType() {
            return TransactionType;
        }

        public String getMerchantName() {
            return MerchantName;
        }

        public String getPlutusTransactionLogID() {
            return PlutusTransactionLogID;
        }

        public String getPlutusVersion() {
            return PlutusVersion;
        }

        public String getRemark() {
            return Remark;
        }

        public String getRetrievalReferenceNumber() {
            return RetrievalReferenceNumber;
        }

        public String getTerminalId() {
            return TerminalId;
        }

        public String getTransactionDate() {
            return TransactionDate;
        }

        public String getTransactionTime() {
            return TransactionTime;
        }

        /**
         * Setters in this block are independent, so they can be called in any order, and a partly
         * filled detail is valid as far as this class is concerned.
         */
        public void setAcquirerName(String acquirerName) {
            AcquirerName = acquirerName;
        }

        public void setAcquiringBankCode(String acquiringBankCode) {
            AcquiringBankCode = acquiringBankCode;
        }

        public void setAmountProcessed(String amountProcessed) {
            AmountProcessed = amountProcessed;
        }

        public void setApprovalCode(String approvalCode) {
            ApprovalCode = approvalCode;
        }

        public void setAuthAmoutPaise(String authAmoutPaise) {
            AuthAmoutPaise = authAmoutPaise;
        }

        /**
         * Accepts any int, including negatives; no range is enforced.
         */
        public void setBatchNumber(int batchNumber) {
            BatchNumber = batchNumber;
        }

        public void setBillingRefNo(String billingRefNo) {
            BillingRefNo = billingRefNo;
        }

        public void setCardNumber(String cardNumber) {
            CardNumber = cardNumber;
        }

        public void setCardType(String cardType) {
            CardType = cardType;
        }

        public void setHostResponse(String hostResponse) {
            HostResponse = hostResponse;
        }

        public void setInvoiceNumber(int invoiceNumber) {
            InvoiceNumber = invoiceNumber;
        }

        public void setLoyaltyPointsAwarded(int loyaltyPointsAwarded) {
            LoyaltyPointsAwarded = loyaltyPointsAwarded;
        }

        public void setMerchantAddress(String merchantAddress) {
            MerchantAddress = merchantAddress;
        }

        public void setMerchantCity(String merchantCity) {
            MerchantCity = merchantCity;
        }

        public void setMerchantId(String merchantId) {
            MerchantId = merchantId;
        }

        public void setMerchantName(String merchantName) {
            MerchantName = merchantName;
        }

        public void setPlutusTransactionLogID(String plutusTransactionLogID) {
            PlutusTransactionLogID = plutusTransactionLogID;
        }

        public void setPlutusVersion(String plutusVersion) {
            PlutusVersion = plutusVersion;
        }

        public void setPrintCardholderName(int printCardholderName) {
            PrintCardholderName = printCardholderName;
        }

        public void setRemark(String remark) {
            Remark = remark;
        }

        public void setRetrievalReferenceNumber(String retrievalReferenceNumber) {
            RetrievalReferenceNumber = retrievalReferenceNumber;
        }

        public void setTerminalId(String terminalId) {
            TerminalId = terminalId;
        }

        public void setTransactionDate(String transactionDate) {
            TransactionDate = transactionDate;
        }

        public void setTransactionTime(String transactionTime) {
            TransactionTime = transactionTime;
        }

        /**
         * Takes the int as given; no set of allowed transaction types is checked here.
         */
        public void setTransactionType(int transactionType) {
            TransactionType = transactionType;
        }
    }
}
