// Stand-in for the Facebook Android SDK's com.facebook.FacebookRequestError: the error of a Graph API answer.
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorType: OAuthException, errorMessage: " + errorMessage + "}";
    }
}
