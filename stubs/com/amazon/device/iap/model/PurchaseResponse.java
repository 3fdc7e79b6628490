// Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap.model.PurchaseResponse).
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Receipt receipt;
    private final UserData userData;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipt = receipt;
        this.userData = userData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public UserData getUserData() {
        return userData;
    }

    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
    }
}
