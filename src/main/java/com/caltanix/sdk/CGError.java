package com.caltanix.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK Error.
 */
public enum CGError implements Proguard {
    // SDK基础错误 [100-399]
    SdkNotInstall(100, "SDK install failed"),
    FailedToConnectToConfigServer(101, "Failed to connect to config server"),
    InvalidConfigRequestData(102, "Config server request data failed"),
    FailedToParseConfig(103, "Parse config failed"),
    InvalidConfigData(104, "Invalid game config"),
    ReflectionError(105, "Reflection error"),
    NoLocalConfigFound(106, "No local configuration found"),
    LoginCancel(107, "login cancel"),

    //配置错误
    ProConfigEmptyError(108, "[OrbitPlay error]: proConfig is empty,please check config"),
    ProConfigWrongEnviroment(109, "[OrbitPlay error]: proConfig has wrong enviroment ," +
            "please change proConfig to right enviroment"),
    ConfigFileNotExistError(110, "[OrbitPlay error]: config file is not exist,please check config is in assets or not"),
    ConfigFileParsingfailure(111, "[OrbitPlay error]: config file parses fail,please check ddCommon.json file or package name is correct or not"),


    // 网络错误 [400-999]
    FailToConnectInternet(400, "Network link failed"),

    // 服务端错误码 [1100-1999]
    WrongSignature(1101, "Signature incorrect"),
    FailedCreateID(1102, "Failed to create OrbitPlay ID, please try again later"),
    WrongGameID(1103, "Incorrect game ID"),
    WrongEmail(1104, "Invalid email"),
    WrongPassword(1105, "Incorrect password"),
    WrongGUID(1106, "Invalid GUID"),
    EmailExisted(1107, "Email has already been used"),
    FailedCreateAccount(1108, "Failed to create account"),
    AccountBound(1109, "This account has already been bound"),
    EmailNotFound(1110, "Unable to find email"),
    LoginFailed(1111, "Login failed"),
    PasswordLength(1112, "Password length error"),
    FailedResetPassword(1113, "Reset password failed"),
    WrongResetPasswordToken(1114, "Reset password failed due to invalid token"),
    EmptyResetPasswordToken(1115, "Reset password failed due to empty token"),
    PasswordNotChanged(1116, "New password is similar to old one"),
    FailedChangePassword(1117, "Change password failed"),
    FailedAccountNotFound(1118, "Account not found"),
    FailedResetPasswordEmail(1119, "Couldn't send password reset email to your email address"),
    FailedWrongGameSetting(1120, "Invalid game settings"),
    FailedResetPasswordTemp(1121, "You have reset your password too many times, please try again later"),
    EmptyFPID(1122, "Empty FPID"),
    WrongPlatformId(1123, "Incorrect platform ID"),
    FailedToBindWithSocialID(1124, "Bind with Social ID failed"),
    ReachLoginLimit(1125, "Login limit exceeded"),
    EmailTooLong(1126, "Email too long"),
    EmptySession(1127, "Session is empty"),
    SessionNotFound(1128, "Session not found"),
    SessionExpired(1129, "Session expired"),
    SessionAppMismatch(1130, "Session and current game ID mismatch"),
    BadPlatformToken(1131, "Platform token error"),
    BadPlatformType(1132, "Platform type error"),
    InvalidPlatformToken(1133, "Platform token invalid"),
    PlatformIdFpidMismatch(1134, "Platform ID and OrbitPlay ID do not match"),
    PlatformInfoNotFound(1135, "Platform information is not found"),
    GetSocialBindINfoError(1144, "Request social bind informations error."),
    EmailInvalid(1145, "Email invalid"),
    IpStateLocked(1150, "The number of registrations has reached the limit"),

    // SDK错误 [1200-1999]
    UnknownAccountType(1200, "Account type unknown"),
    UserNotLoggedIn(1201, "User not logged in"),
    UserAlreadyLoggedIn(1202, "User already logged in"),
    LoginInProgress(1203, "Another login currently in progress"),
    WrongLoginParams(1204, "Login parameters invalid"),
    FailedLoginAccount(1205, "Login failed"),
    AccountBoundToOther(1206, "Bind account failed"),
    FailedToConnectToAccountServer(1207, "Connect to account server failed"),
    FailedToParseAccountResponse(1208, "Failed to parse account response data"),

    // Facebook错误 [2100-2399]
    FacebookNotLoggedIn(2100, "Facebook: User not logged in"),
    FacebookLoginFailed(2101, "Facebook: User login failed"),
    FacebookGetUserDataFailed(2102, "Facebook: Failed to get user data"),
    FacebookSendRequestError(2103, "Facebook: Failed to send game invite"),
    FacebookUserCanceledAction(2104, "Facebook: User cancelled action"),
    FacebookException(2105, "Facebook: User action exception"),
    FacebookAccountBoundToOther(2106, "Facebook: OrbitPlay ID is already bound to another account"),
    FacebookGetFriendsDataFailed(2107, "Facebook: Get friends data failed"),
    FacebookNeedUserFriendsPermission(2108, "Facebook: Friends permission required"),
    FacebookAppUnInstallError(2109, "Facebook: facebook app uninstall"),
    FacebookAskNullPermissionNullError(2110, "Facebook: ask facebook permission list null "),
    FacebookNoUserFriendsPermissionError(2111, "Facebook: no user friends permission error "),

    // Google错误 [2400-2499]
    GoogleCurrentPersonIsNull(2400, "Google SignIn: Get current user data failed"),
    GoogleGetAccessTokenFailed(2401, "Google SignIn: Get user token failed"),
    GoogleConnectionFailed(2402, "Google SignIn: Connection failed"),
    GoogleAccountBoundToOther(2403, "Google SignIn: OrbitPlay ID is already bound to another account"),
    GoogleSignInModeUnInit(2404, "Google SignIn: google signin mode isn't init complete"),
    GoogleSignInAlreadyLogin(2405, "Google SignIn: google signin already login"),
    GoogleSignInUserCancel(2406, "Google SignIn: current user cancel"),

    // Naver错误 [2500-2599]
    NaverLoginFail(2500, "naver sdk login fail"),
    NaverAccountBoundToOther(2501, "Naver: OrbitPlay ID is already bound to another account"),
    NaverLoginCannel(2502, "Naver: Login cannel by user"),

    // Twitter错误 [2600-2699]
    TwitterLoginFail(2600, "Twitter sdk login fail"),
    TwitterAccountBoundToOther(2601, "Twitter: OrbitPlay ID is already bound to another account"),
    TwitterLoginCannel(2602, "Twitter: Login cannel by user"),
    TwitterGetUserDataFailed(2603, "Twitter: Failed to get user data"),
    TwitterShareFailed(2604, "Twitter: Failed to share"),
    TwitterShareCannel(2605, "Twitter: share cannel"),
    TwitterUnAuthorization(2606, "Twitter: share failed, twitter UnAuthorization"),
    TwitterShareDownloadImageError(2607, "Twitter: share failed, download network image error"),
    TwitterShareImageFileNotFoundError(2608, "Twitter: share failed,  image file not found error"),

    // huawei错误 [2620-2629]
    HuaWeiSignInFail(2620, "HuaWei: sign in fail"),
    HuaWeiSignInCancel(2621, "HuaWei: sign in cancel"),
    HuaWeiSignInNotSupportGameService(2622, "HuaWei: Game service is not supported in current region"),
    HuaWeiSignInDeviceNotSupport(2623, "HuaWei: current device is not supported huawei signIn"),

    // Payment错误 [3000-3099]
    FailedToConnectPaymentServer(3000, "Connection to payment server failed"),
    InvalidPaymentRequestData(3001, "Payment request data invalid"),
    FailedToParsePaymentResponse(3002, "Failed to parse payment response data"),
    UnsuccessfulPaymentResponsedata(3003, "Payment server response invalid"),
    UnsuccessfulPaymentUnLogin(3004, "Payment fail ,login first"),
    ProductInPurchase(3009, "Product in purchasing"),
    ProductHasPurchase(3010, "Product has been purchased"),

    // get_local_pacakges错误 [3900-3999]
    NonSuccessGetLocalPackagesResponse(3900, "Non-successful get_local_pacakges response"),
    ErrorParsingGetLocalPackagesResponse(3901, "Error parsing get_local_pacakges response"),
    ErrorSendingGetLocalPackagesRequest(3902, "Error sending get_local_pacakges request"),


    // 应用内购买错误 [3100-3131]
    // google iab 错误 [3100-3139]
    InitGoogleIabFailed(3100, "Google Iab: Initialization error"),
    GoogleIabFailedToBuy(3101, "Google Iab: Purchase failed"),
    GoogleAccountNotConfigured(3102, "Google Iab: Google account not configured"),
    GoogleIabFailedToConsume(3103, "Google Iab: Unable to complete purchase"),
    GoogleIabUserCanceled(3104, "Google Iab: User canceld the purchase"),
    GoogleIabItemUnavailable(3105, "Google Iab: The item is not available"),
    GoogleIabAlreadyOwned(3106, "Google Iab: The item is already owned, you could try restart the game to get the item"),
    UnsuccessfulPaymentCurrencyUnAvailable(3107, "Google Iab:This currency does not support purchases"),
    GoogleIabConnectionFailed(3108, "Google Iab service: Connection failed"),
    DeviceUnSupportGoogleService(3109, "Google Iab service: Device UnSupport Google play Service"),
    GoogleBillingClientIsNull(3110, "Google Iab service: Google billing client is null"),
    GoogleBillingServiceDisConnect(3111, "Google Iab service: Google billing service disconnect"),
    GoogleBillingProductListIsNullFormGame(3112, "Google Iab service: product list is null from game "),
    GoogleBillingRequestSKUDetailListIsNull(3113, "Google Iab service: There wasn't available product id use to buy, because request SKU detail list is null"),
    GoogleBillingBuyingSKUNotInDetailList(3114, "Google Iab service: the product id isn't in product list"),
    GoogleBillingConsumeForSub(3115, "Google Iab service: consume subscript sku fail to request google service"),
    GoogleBillingConsumeForInApp(3116, "Google Iab service: consume InApp sku fail to request google service"),
    GoogleServiceUnavailableToPurchase(3117, "Google Iab service: Google Service Unavailable To Purchase"),
    GoogleBillingUnavailableOnDevice(3118, "Google Iab service: Billing service unavailable on device.(3)"),
    GoogleBillingServiceTimeOut(3119, "Google Iab service: Billing service unavailable ,connection timeout"),
    InitGoogleIabFailedUnLogin(3120, "Google Iab: Initialization error , Unlogin"),

    // huawei iap 错误 [3150-3169]
    HuaweiIapProductListIsNullFormGame(3150, "HuaWei Iap service: product list is null from game "),
    InitHuaWeiIapMissSDKAccount(3151, "HuaWei Iap:  Initialization error , Unlogin"),
    HuaweiIapOrderAccountAreaNotSupported(3152, "HuaWei Iap:  order account area not supported pay "),
    HuaweiIapUserCanceled(3153, "HuaWei Iap: User canceld the purchase"),
    HuaweiIapUnKnowError(3154, "HuaWei Iap: Unknow error"),
    HuaweiIapAlreadyOwned(3155, "HuaWei Iap: The item is already owned, you could try restart the game to get the item"),
    HuaweiIapParamError(3156, "HuaWei Iap: request huawei end server params error"),
    HuaweiIapDeviceNotHuaWeiLoggedIn(3157, "HuaWei Iap: this device has not huawei logged in"),
    HuaweiIapClientIsNull(3158, "HuaWei Iap: HuaWei Iap client is null"),
    HuaweiIapFailedToBuy(3159, "HuaWei Iap: Purchase failed"),
    HuaweiIapBuyingSKUNotInDetailList(3160, "HuaWei Iap: the product id isn't in product list"),
    HuaweiIapHuaWeiLoggedInSuccessTryAgain(3161, "HuaWei Iap: huawei logged in success ,buy again"),
    HuaweiIapHuaWeiLoggedInFailTryAgain(3162, "HuaWei Iap: huawei logged in fail"),

    // amazon iap 错误 [3400-3429]
    AmazonIABRequestSKUDetailListIsNull(3400, "Amazon Iab service: There wasn't available product id use to buy, because request SKU detail list is null"),
    AmazonIABServiceUnSupportOnDevice(3401, "Amazon Iab service: There wasn't support iab service on device"),
    AmazonIABServiceGetUserDateFail(3402, "Amazon Iab service: obtain amazon user data fail"),
    AmazonIABServiceGetProductDetailFail(3403, "Amazon Iab service: get product Detail fail"),
    AmazonIABServiceConsumeReceiptFail(3404, "Amazon Iab service: consume receipt id fail from amazon"),
    AmazonIABServiceBuyingInvalidSku(3405, "Amazon Iab service: the sku is invalid"),
    AmazonIABServiceAlreadyPurchased(3406, "Amazon Iab service: product id has already purchased"),
    AmazonIABServicePurchasedFail(3407, "Amazon Iab service:  purchased fail"),
    AmazonIABProductListIsNullFormGame(3408, "Amazon Iab service: product list is null from game "),
    AmazonIABCheckFromPaymentServerFail(3409, "Amazon Iab service: check result from payment server fail "),

    InitAmazonIABFailed(3410, "Amazon Iab: Initialization error"),


    // cdkey错误 [3200-3399]
    InitCdKeyFailed(3200, "CD-key : Initialization error"),
    CdKeyIsEmptyFailed(3201, "CD-key : cd-key is empty error"),
    CdKeyGameSendProductsFailed(3202, "CD-key : game send products failed"),
    CdKeySDKServerError(3203, "CD-key : sdk cd-key server error"),
    CdKeyNotExistError(3204, "CD-key : cd-key not exist"),
    CdKeySDKParamsError(3205, "CD-key : SDK params error,for example: gameid,platform,serverid etc"),
    CdKeyWrongSignatureError(3206, "CD-key : wrong signature"),
    CdKeySDKParamsDismissError(3207, "CD-key : SDK params dismiss error"),
    CdKeyCodeReusedError(3208, "CD-key : cd-key code reused"),
    CdKeyCodeReachedTheUpperlimitError(3209, "CD-key : cd-key code used Reached the upper limit"),
    CdKeyExchangeCloseError(3210, "CD-key : cd-key exchange close"),
    CdKeyExchangeOutTime(3211, "CD-key : cd-key exchange out time"),
    CdKeyExchangeUnKnownError(3212, "CD-key : cd-key exchange unknown error"),

    // 问卷调查错误开始[3300-3399]

    SurveyMonkeyUnknown(3300, "Survey monkey unknown error"),

    SurveyMonkeyToken(3301, "Respondent token error or user cancel.  Check extra error messages"),

    SurveyMonkeyBadConnection(3302, "There was an error connecting to the server"),

    SurveyMonkeyResponseParseFailed(3303, "There was an error parsing the response from the server"),

    SurveyMonkeyCollectorClosed(3304, "The collector for this survey has been closed"),

    SurveyMonkeyRetrievingResponse(3305, "There was a problem retrieving the user's response to this survey"),

    SurveyMonkeySurveyDeleted(3306, "This survey has been deleted"),

    SurveyMonkeyResponseLimitHit(3307, "Response limit exceeded for your plan. Upgrade to access more responses through the SDK"),

    SurveyMonkeyRespondentExitedSurvey(3308, "The user canceled out of the survey"),

    SurveyMonkeyNonExistentLink(3309, "Custom link no longer exists"),

    SurveyMonkeyInternalServerError(3310, "Internal server error"),

    SurveyMonkeyUserCanceled(3311, "The user canceled out of the survey"),

    SurveyMonkeyDataException(3313, "server return data is null"),

    // 问卷调查错误结束[3300-3399]

    // huawei ad [3340-3369]
    HuaWeiRewardIdNullError(3340, "HuaWeiad: reward id is null"),
    HuaWeiLoadingAdFail(3341, "HuaWeiad: loading advertising fail"),
    HuaWeiShowAdFail(3342, "HuaWeiad: show advertising fail"),

    ErrorUnspecific(9999, "Unspecific error");

    private int errorCode;
    private String errorMsg;
    private String extra;
    private PaymentError mPaymentError;

    CGError(int code, String defMsg) {
        errorCode = code;
        errorMsg = defMsg;
    }

    public static CGError createNewError(String msg) {
        final CGError error = ErrorUnspecific;
        error.errorMsg = msg;
        return error;
    }

    public static CGError fromCode(int code) {
        CGError error = ErrorUnspecific;
        CGError[] errors = CGError.values();
        for (CGError e : errors) {
            if (e.getErrCode() == code) {
                error = e;
                break;
            }
        }
        return error;
    }

    private String getErrorMsg() {
        return errorMsg + (!TextUtils.isEmpty(extra) ? ("," + extra) : "");
    }

    public static String getLocalizedErrorMsg(int errCode) {
        final Activity activity = ContextUtils.getCurrentActivity();
        final String code = errCode / 1000 != 0 ? String.valueOf(errCode) : "0" + errCode;

        try {
            return ResourceUtils.getString(activity, "fp__error_" + code);
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorUnspecific.errorMsg;
        }
    }

    public int getErrCode() {
        return errorCode;
    }

    public PaymentError getPaymentError() {
        return mPaymentError;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPaymentError(PaymentError paymentError) {
        mPaymentError = paymentError;
    }

    public String toJsonString() {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("errorCode", errorCode);
            if (extra != null) {
                dataJson.put("extra", extra);
            }
            if (mPaymentError != null) {
                dataJson.put("paymentError", mPaymentError.toJsonString());
            }
            return dataJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class PaymentError {
        private String mProductId;
        private String mThroughCargo;

        public PaymentError(String productId, String throughCargo) {
            mProductId = productId;
            mThroughCargo = throughCargo;
        }

        public String getProductId() {
            return mProductId;
        }

        public String getThroughCargo() {
            return mThroughCargo;
        }

        public String toJsonString() {
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("product_id", mProductId);
                dataJson.put("through_cargo", (!TextUtils.isEmpty(mThroughCargo)) ? mThroughCargo : null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return dataJson.toString();
        }
    }
}
