package com.caltanix.sdk.account;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.account.views.WindowManager;
import com.caltanix.sdk.internal.JobQueue;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CGAccount is a single instance class, the account manager: passport sign-in, binding and the account windows.
 * access getInstance() to get instance
 */
public class CGAccount extends BaseModule {
    private static final String LOG_TAG = "CGAccount";

    private static final CGAccount instance = new CGAccount();
    //日志工具
    private static CGLogUtil mLogUtil = new CGLogUtil("account", LOG_TAG);

    public static boolean showLogo = true;

    public boolean showGuest = true;
    public boolean showEmail = true;

    public interface Delegate {
        void onLoginSuccess(CGSession session);

        void onLoginError(CGError error);

        void onLogout();

        void onBindAccountSuccess(CGSession session);

        void onBindAccountError(CGError error);

        void onBindSocialInfo(boolean withSocialInfo, JSONArray arr);

        void onBindOrLoginWithConfirm(String currentAccountType);

        void onResetPasswordPending(String successInfo);

        void onResetPasswordError(CGError error);

        void onCloseUserCenter();

        void onBindOrLoginSuccess(boolean isBind, CGSession session);

        void onBindOrLoginError(CGError error);
    }

    interface tryBind {
        void tryBindSuccess(CGSession session);

        void tryBindError(CGError error);
    }

    private interface ParamsCallback {
        void onParams(Map<String, String> params);

        void onError(CGError error);
    }

    private Delegate delegate;

    // results reached while the user center is open, delivered when it is closed
    private final JobQueue jobQueue = new JobQueue();

    private boolean enableCheckSession;
    private boolean enableSwitchToBoundAccount;
    private boolean enableLogoutInUserCenter;
    private boolean enableBindAccountInUserCenter;
    private boolean enableChangePassword;
    private boolean enableSwitchAccountInUserCenter;
    private boolean enableFanpage;
    private boolean policyEnable;
    private String fanpageUrl;
    private String privacyUrl;
    private String termsUrl;

    // a bind or login waiting for the game's confirmation
    private CGAccountType confirmType;
    private Map<String, String> confirmParams;
    private CGError confirmError;

    public static CGAccount getInstance() {
        return instance;
    }

    private CGAccount() {
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("Module:" + LOG_TAG + " config:" + config).build());
        AccountController.setInstance(new AccountSessionManager());

        showLogo = config.optBoolean("show_logo", true);
        showGuest = config.optBoolean("show_guest", true);
        showEmail = config.optBoolean("show_email", true);
        enableCheckSession = config.optBoolean("enable_check_session", false);
        enableSwitchToBoundAccount = config.optBoolean("enable_switch_to_bound_account", false);
        enableLogoutInUserCenter = config.optBoolean("enable_logout_in_user_center", false);
        enableBindAccountInUserCenter = config.optBoolean("enable_bind_account_in_user_center", false);
        enableChangePassword = config.optBoolean("enable_change_password", false);
        enableSwitchAccountInUserCenter = config.optBoolean("enable_switch_account_in_user_center", false);
        enableFanpage = config.optBoolean("enable_fanpage", false);
        fanpageUrl = config.optString("fanpage_url", null);
        policyEnable = config.optBoolean("enable_policy", false);
        privacyUrl = config.optString("privacy_url", null);
        termsUrl = config.optString("terms_url", null);

        List<String> typeList = new ArrayList<>();
        JSONArray socialTypes = config.optJSONArray("social_types");
        for (int i = 0; socialTypes != null && i < socialTypes.length(); i++) {
            typeList.add(socialTypes.getString(i));
        }
        CGSdk.setTypeList(typeList);

        if (config.has("passport_client_endpoint")) {
            RuntimeConstantsUtils.setPassportClientEndpoint(config.getString("passport_client_endpoint"));
        }
        if (config.has("passport_server_endpoint")) {
            RuntimeConstantsUtils.setPassportServerEndpoint(config.getString("passport_server_endpoint"));
        }
        moduleInitialized = true;
    }

    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        WindowManager.getInstance().onResume();
    }

    public CGSession getSession() {
        return CGSession.getInstance();
    }

    public boolean isUserLoggedIn() {
        return getSession().isActive();
    }

    /**
     * Logs in with the cached session when it is still valid, otherwise shows the login window.
     */
    public void login() {
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("login()").build());
        AccountController.getInstance().checkSession();
    }

    public void login(final CGAccountType type) {
        if (type == null) {
            onLoginError(CGError.UnknownAccountType);
            return;
        }
        if (type.equals(CGAccountType.Email)) {
            WindowManager.getInstance().showEmailAccount();
            return;
        }
        buildParams(type, new ParamsCallback() {
            @Override
            public void onParams(Map<String, String> params) {
                signIn(type, params);
            }

            @Override
            public void onError(CGError error) {
                onLoginError(error);
            }
        });
    }

    public void login(CGAccountType type, Map<String, String> params) {
        params.put("method", type.getApi());
        signIn(type, params);
    }

    public void register(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "register");
        params.put("email", email);
        params.put("password", password);
        signIn(CGAccountType.Email, params);
    }

    public void createNewExpressAccount() {
        AccountController.getInstance().logout();
        Map<String, String> params = new HashMap<>();
        params.put("method", CGAccountType.Express.getApi());
        params.put("new_account", "1");
        signIn(CGAccountType.Express, params);
    }

    public void resetPassword(final String email) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "reset_password");
        params.put("email", email);
        PassportRequest.sendRequest(params, new PassportRequest.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                WindowManager.getInstance().onResetPasswordPending(email);
                delegate.onResetPasswordPending(email);
            }

            @Override
            public void onError(CGError error) {
                WindowManager.getInstance().onResetPasswordError(error);
                delegate.onResetPasswordError(error);
            }
        });
    }

    public void changePassword(String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "change_password");
        params.put("session_key", getSession().getSessionKey());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        PassportRequest.sendRequest(params, new PassportRequest.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                WindowManager.getInstance().onChangePasswordPending(getSession().getEmail());
            }

            @Override
            public void onError(CGError error) {
                WindowManager.getInstance().onChangePasswordError(error);
            }
        });
    }

    public void logout() {
        AccountController.getInstance().logoutAndNotify();
    }

    /**
     * Shows the bind window, once the accounts already bound are known.
     */
    public void bind() {
        if (!isUserLoggedIn()) {
            onBindError(CGError.UserNotLoggedIn);
            return;
        }
        requestBindInfo(true, new PassportRequest.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                WindowManager.getInstance().showBind();
            }

            @Override
            public void onError(CGError error) {
                onBindError(error);
            }
        });
    }

    public void bind(final CGAccountType type) {
        if (type == null) {
            onBindError(CGError.UnknownAccountType);
            return;
        }
        if (!isUserLoggedIn()) {
            onBindError(CGError.UserNotLoggedIn);
            return;
        }
        if (type.equals(CGAccountType.Email)) {
            bind();
            return;
        }
        buildParams(type, new ParamsCallback() {
            @Override
            public void onParams(Map<String, String> params) {
                AccountController.getInstance().login(type, params);
            }

            @Override
            public void onError(CGError error) {
                onBindError(error);
            }
        });
    }

    public void bind(CGAccountType type, Map<String, String> params) {
        if (!isUserLoggedIn()) {
            onBindError(CGError.UserNotLoggedIn);
            return;
        }
        params.put("method", "bind_email");
        params.put("session_key", getSession().getSessionKey());
        AccountController.getInstance().login(type, params);
    }

    /**
     * Binds the account to the current user, or logs in to the user it is bound to.
     */
    public void tryBindElseLogin(CGAccountType type) {
        bindOrLogin(type, false);
    }

    /**
     * Like {@link #tryBindElseLogin(CGAccountType)}, but asks the game before it logs in to another user.
     */
    public void bindOrLoginWithConfirm(CGAccountType type) {
        bindOrLogin(type, true);
    }

    public void confirmLogin(boolean loginFlag) {
        if (confirmParams == null) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("confirmLogin: no login to confirm").build());
            return;
        }
        CGAccountType type = confirmType;
        Map<String, String> params = confirmParams;
        CGError error = confirmError;
        confirmParams = null;
        if (loginFlag) {
            loginBoundAccount(type, params);
        } else {
            delegate.onBindOrLoginError(error);
        }
    }

    private void bindOrLogin(final CGAccountType type, final boolean confirm) {
        if (type == null) {
            delegate.onBindOrLoginError(CGError.UnknownAccountType);
            return;
        }
        buildParams(type, new ParamsCallback() {
            @Override
            public void onParams(final Map<String, String> params) {
                final boolean loggedIn = isUserLoggedIn();
                AccountController.getInstance().loginWithBinding(type, params, new tryBind() {
                    @Override
                    public void tryBindSuccess(CGSession session) {
                        delegate.onBindOrLoginSuccess(loggedIn, session);
                    }

                    @Override
                    public void tryBindError(CGError error) {
                        // "fpid" holds the user the account is bound to
                        if (!params.containsKey("fpid")) {
                            delegate.onBindOrLoginError(error);
                        } else if (confirm) {
                            confirmType = type;
                            confirmParams = params;
                            confirmError = error;
                            delegate.onBindOrLoginWithConfirm(getSession().getAccountType().name());
                        } else {
                            loginBoundAccount(type, params);
                        }
                    }
                }, false);
            }

            @Override
            public void onError(CGError error) {
                delegate.onBindOrLoginError(error);
            }
        });
    }

    private void loginBoundAccount(CGAccountType type, Map<String, String> params) {
        AccountController.getInstance().loginWithBinding(type, params, new tryBind() {
            @Override
            public void tryBindSuccess(CGSession session) {
                delegate.onBindOrLoginSuccess(false, session);
            }

            @Override
            public void tryBindError(CGError error) {
                delegate.onBindOrLoginError(error);
            }
        }, true);
    }

    public void showUserCenter() {
        if (!isUserLoggedIn()) {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("showUserCenter: user not logged in").build());
            return;
        }
        WindowManager.getInstance().showUserCenter();
    }

    public void bindSocialInfo(boolean shortInfo) {
        if (!isUserLoggedIn()) {
            delegate.onBindSocialInfo(false, null);
            return;
        }
        requestBindInfo(shortInfo, new PassportRequest.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                delegate.onBindSocialInfo(true, data.optJSONArray("social_detail"));
            }

            @Override
            public void onError(CGError error) {
                delegate.onBindSocialInfo(false, null);
            }
        });
    }

    /**
     * Asks passport which accounts the user has bound and keeps their types in {@link CGSdk#setSocialBindList(List)}.
     */
    private void requestBindInfo(boolean shortInfo, final PassportRequest.ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "get_bind_info");
        params.put("session_key", getSession().getSessionKey());
        params.put("short_info", shortInfo ? "1" : "0");
        PassportRequest.sendRequest(params, new PassportRequest.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                List<String> bindList = new ArrayList<>();
                JSONArray detail = data.optJSONArray("social_detail");
                for (int i = 0; detail != null && i < detail.length(); i++) {
                    bindList.add(detail.optJSONObject(i).optString("social_type"));
                }
                if (!data.isNull("email")) {
                    bindList.add("email");
                }
                CGSdk.setSocialBindList(bindList);
                callback.onSuccess(data);
            }

            @Override
            public void onError(CGError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The sign-in parameters of the account type; a social type signs in to its social SDK first.
     */
    private void buildParams(final CGAccountType type, final ParamsCallback callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("method", type.getApi());
        if (!CGAccountType.Group.Social.equals(type.getGroup())) {
            callback.onParams(params);
            return;
        }
        CGSdk.loginSocial(type.getSocialType(), new CGCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                params.put("platform_id", String.format("%s:%s", type.getSocialPlatform(), user.optString("uid")));
                params.put("platform_name", user.optString("name"));
                params.put("platform_email", user.optString("email"));
                params.put("access_token", user.optString("access_token"));
                params.put("social_type", type.getSocialPlatform());
                if (isUserLoggedIn()) {
                    params.put("session_key", getSession().getSessionKey());
                }
                callback.onParams(params);
            }

            @Override
            public void onError(CGError error) {
                callback.onError(error);
            }
        });
    }

    private void signIn(CGAccountType type, Map<String, String> params) {
        if (isUserLoggedIn()) {
            onLoginError(CGError.UserAlreadyLoggedIn);
            return;
        }
        AccountController.getInstance().login(type, params);
    }

    void onLoginSuccess(CGSession session) {
        WindowManager.getInstance().onLoginSuccess();
        delegate.onLoginSuccess(session);
    }

    void onLoginError(CGError error) {
        if (WindowManager.getInstance().getStackSize() > 0) {
            WindowManager.getInstance().onLoginError(error);
        }
        delegate.onLoginError(error);
    }

    void onBindSuccess(final CGSession session) {
        WindowManager.getInstance().onBindAccountSuccess();
        runOrQueue(new JobQueue.Job() {
            @Override
            public void run() {
                delegate.onBindAccountSuccess(session);
            }
        });
    }

    void onBindError(final CGError error) {
        WindowManager.getInstance().onBindAccountError(error);
        runOrQueue(new JobQueue.Job() {
            @Override
            public void run() {
                delegate.onBindAccountError(error);
            }
        });
    }

    private void runOrQueue(JobQueue.Job job) {
        if (WindowManager.getInstance().isUserCenterInStack()) {
            jobQueue.add(job);
        } else {
            job.run();
        }
    }

    public void runJobsInQueue() {
        JobQueue.Job job;
        while ((job = jobQueue.poll()) != null) {
            job.run();
        }
    }

    void onLogout() {
        WindowManager.getInstance().onLogout();
        delegate.onLogout();
    }

    /**
     * Result of {@link AccountController#checkSession()}: a valid session logs in, otherwise the login window shows.
     */
    void onSessionChecked(boolean valid) {
        if (!valid) {
            WindowManager.getInstance().showLogin();
            return;
        }
        final CGSession session = getSession();
        final CGAccountType type = session.getAccountType();
        if (!CGAccountType.Group.Social.equals(type.getGroup())) {
            onLoginSuccess(session);
            return;
        }
        CGSdk.socialUserUpdate(type.getSocialType(), new CGCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                // the social SDK is signed in as another user than the session's
                if (!String.format("%s:%s", type.getSocialPlatform(), user.optString("uid")).equals(session.getSnsId())) {
                    WindowManager.getInstance().showAccountMismatch();
                    return;
                }
                AccountController.getInstance().onLoginResult(user);
                onLoginSuccess(session);
            }

            @Override
            public void onError(CGError error) {
                onLoginSuccess(session);
            }
        });
    }

    void switchToBoundAccount() {
        WindowManager.getInstance().showSwitchToBoundAccount();
    }

    public void onSwitchToSocialLoginCancel() {
        WindowManager.getInstance().showLogin();
    }

    public void socialReLogin() {
        login(getSession().getAccountType());
    }

    public void onAccountMismatchContinue() {
        onLoginSuccess(getSession());
    }

    public void onAccountMismatchCancel() {
        AccountController.getInstance().logout();
        WindowManager.getInstance().onLogout();
        WindowManager.getInstance().showLogin();
    }

    public void onCloseUserCenter() {
        runJobsInQueue();
        delegate.onCloseUserCenter();
    }

    /**
     * Back was pressed on the main login window, which stays open.
     */
    public void backOnmainLoginUI() {
        delegate.onLoginError(CGError.LoginCancel);
    }

    boolean isEnableCheckSession() {
        return enableCheckSession;
    }

    boolean isEnableSwitchToBoundAccount() {
        return enableSwitchToBoundAccount;
    }

    public boolean isEnableLogoutInUserCenter() {
        return enableLogoutInUserCenter;
    }

    public boolean isEnableBindAccountInUserCenter() {
        return enableBindAccountInUserCenter;
    }

    public boolean isEnableChangePassword() {
        return enableChangePassword;
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return enableSwitchAccountInUserCenter;
    }

    public boolean isEnableFanpage() {
        return enableFanpage;
    }

    public String getFanpageUrl() {
        return fanpageUrl;
    }

    public boolean isPolicyEnable() {
        return policyEnable;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }
}
