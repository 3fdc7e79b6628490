// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (the SDK is not to be had here).
package com.facebook;

public final class FacebookSdk {
    public static String getSdkVersion() {
        return "13.2.0";
    }
}
