// Stand-in for SurveyMonkey's SMError (the SurveyMonkey Android SDK is not available here): an error domain, code and description.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

public class SMError {
    public int errorCode;
    private final String domain;
    private final String description;

    public SMError(String domain, int errorCode, String description) {
        this.domain = domain;
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getDomain() {
        return domain;
    }

    public String getDescription() {
        return description;
    }
}
