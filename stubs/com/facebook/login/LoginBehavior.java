// Stand-in for the Facebook Android SDK's com.facebook.login.LoginBehavior.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK, WEB_ONLY
}
