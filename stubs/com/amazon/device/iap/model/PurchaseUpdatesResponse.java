// Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap.model.PurchaseUpdatesResponse).
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, UserData userData, List<Receipt> receipts) {
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public enum RequestStatus {
        SUCCESSFUL, FAILED
    }
}
