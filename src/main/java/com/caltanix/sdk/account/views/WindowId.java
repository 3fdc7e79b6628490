/*
 * Names each account window; WindowManager compares these values to find windows in its stack and
 * to avoid pushing a duplicate on top.
 */
package com.caltanix.sdk.account.views;

public enum WindowId {
    MainLogin,
    EmailLogin,
    Register,
    BindAccount,
    BindAccountWithEmail,
    ResetPassword,
    ChangePassword,

    SwitchAccount,
    UserCenter,
    SwitchToBoundAccount,
    AccountMismatch
}
