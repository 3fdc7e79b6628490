// Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap.model.UserDataResponse).
package com.amazon.device.iap.model;

public final class UserDataResponse {
    private final RequestStatus requestStatus;

    public UserDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }
}
