/*
 * Runs Google Play purchases and subscriptions for the game through one shared helper. startHelper
 * checks the product list, network, login and Play Services, then connects the BillingClient and
 * asks for product details of both types before it reports initialization. buy checks the helper's
 * state and starts the billing flow on a worker thread. onPurchasesUpdated only caches the result
 * and ties the purchase token to the pass-through record in the local database. Delivery happens
 * later in checkOngoingPurchases: it sends each owned purchase to the payment server through
 * verifyPurchase and, when that succeeds, consumes or acknowledges it through consumePurchase.
 * Product details, purchase maps, counters and flags live in fields shared by callbacks that
 * arrive on billing, network and new threads.
 */
package com.caltanix.sdk.payment.googleiab;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.PayThroughCargo;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.RumChannel;
import com.caltanix.sdk.rum.events.RumEventModel;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener so that the BillingClient built in connectBilling and
 * connectGoogleService reports each launchBillingFlow outcome to onPurchasesUpdated. getInstance
 * hands out the one instance created when the class loads.
 */
public class CGGoogleiabHelper extends BasePaymentHelper implements PurchasesUpdatedListener {
    private static final String TAG = CGGoogleiabHelper.class.getSimpleName();
    private static final String VERSION = String.format("%s.%s", "4.0.14.0", 0);
    static CGLogUtil logger = new CGLogUtil("payment", TAG);
    private JSONObject initObject;
    private String serverId = null;
    /**
     * Pass-through value of the most recent accepted buy. It is static, so it outlives single
     * calls. It is the last fallback in getThroughCargo and the value stored when
     * onPurchasesUpdated finds no database record for the sku, so it may belong to a different
     * product than the purchase it is applied to.
     */
    private static String lastThroughCargo = null;

    /**
     * Set from is_auto_complete_unfinish_order in initialize, and true when the key is absent.
     * While true, every successful product-details response runs checkOngoingPurchases for that
     * type, so unfinished purchases are verified and delivered without the game asking.
     */
    private static boolean autoCompleteUnfinishOrder = true;

    /**
     * payment helper sigleton
     */
    private static final CGGoogleiabHelper instance = new CGGoogleiabHelper();

    /**
     * billing 客户端
     */
    private static BillingClient billingClient;
    /**
     * Id of the current server verification. verifyPurchase replaces it with a new UUID on each
     * call and again with the server's cg_request_id. The consume callbacks read this one field,
     * so when verifications overlap they report whichever value was written last.
     */
    private String requestId;
    // accountId
    private String obfuscatedAccountId = null;

    private CGPayment payment;

    // service是否初始化成功
    private boolean setupFinished;
    /**
     * Read from is_trying_start_googleservice. When it is true and Play Services is unavailable,
     * startHelper posts MakePlayServicesAvailableTask to the UI thread and
     * popServiceUnavailableError may show the resolution dialog.
     */
    private boolean tryStartGoogleService = false;

    // currency是否可用
    private boolean currencyAvailable = true;
    private static RumEventModel rumEventModel = new RumEventModel();

    // 记录初始化完成的次数
    private AtomicInteger initCounter = new AtomicInteger(0);
    // 等待初始化的sku ids
    private List<String> productIds = null;

    /**
     * Products bought once and kept rather than consumed; isNonConsumeProduct checks membership
     * here. Whether the list is null also decides whether the subscription check waits for an
     * in-app check (onCheckOnGoingSubscriptOrders) and whether deliverFlag needs two checks to
     * clear (onDeliverChecked).
     */
    private List<String> nonConsumeProductIds = null;

    /**
     * System.nanoTime of the last buy that passed the repeat-tap check; buy compares against it to
     * find taps less than 10 seconds apart.
     */
    private long lastBuyTime;

    /**
     * Counts finished checks within one onCheckOnGoingSubscriptOrders batch. A check that ends
     * while the count is 0 only increments it. A check that ends while it is above 0 with
     * needCheck set sends CHECKSUBSCRIPTORDERLIST, so the second check to end is the one that
     * reports.
     */
    private AtomicInteger checkOrderCount;
    /**
     * Filled from currency_white_list. When it is non-empty, requestSkuDetails compares the first
     * returned product's currency against it and clears currencyAvailable on a miss. No other line
     * in the class sets currencyAvailable back to true.
     */
    ArrayList<String> currencyWhiteList = null;

    // 测试服商品不消耗列表
    ArrayList<String> testNonConsumeList = null;

    // sku detail 请求成功的结果
    private HashMap<String, SkuDetails> skuDetailsMap;
    /**
     * Owned purchases keyed by sku, so each sku holds at most one entry. refreshPurchases,
     * onPurchasesUpdated and checkOngoingPurchases fill it, and a successful consume or
     * acknowledge removes the entry. buy refuses a product that is present here.
     */
    private HashMap<String, Purchase> purchaseMap;
    // 走订单流程的purchase缓冲区
    private HashMap<String, Purchase> purchaseTokenMap;
    /**
     * Verification attempts per purchase. verifyPurchase stores the read count plus one on each
     * call and gives up when it reads 3.
     */
    HashMap<Purchase, Integer> purchaseRetryCount = new HashMap<>();
    private String appId;
    private String serverUrl;
    private String googlePublisher;
    /**
     * Counts checks that finished while deliverFlag was set; onDeliverChecked clears the flag once
     * two have finished.
     */
    private AtomicInteger deliverCounter = new AtomicInteger(0);
    /**
     * Set by a successful onPurchasesUpdated. While set, checkOngoingPurchases names its RUM event
     * payment_request_for_deliver instead of payment_request_unfinished_detail.
     */
    private boolean deliverFlag;
    /**
     * Number of buy calls since the last reset. After a launched flow it stays at 1, and each
     * early failure and every onPurchasesUpdated sets it back to 0. So a second tap within 10
     * seconds is refused only while a flow is open.
     */
    private AtomicInteger buyCounter = new AtomicInteger(0);
    /**
     * Raw JSON of each product detail received. queryProductDetailsAndInit creates it anew before
     * the two detail requests, and it goes to the game with PAYINITSUCCESS.
     */
    private JSONArray skuDetailsJson = null;
    // 进行中的订阅单及不消耗商品
    private JSONArray onGoingOrders = null;

    /**
     * Sku of the latest accepted buy. The failure path of onPurchasesUpdated reports against it
     * because a failed result may carry no purchase list to read a sku from.
     */
    private String lastProductId = null;

    /**
     * Whether successful purchases are forwarded to the Facebook helper. It can be set by
     * send_facebook_purchase and is overridden by log_purchase.facebook.enable.
     */
    private boolean sendFacebookPurchase = false;
    /**
     * JSON array text of uids allowed to forward test orders; shouldLogToFacebook searches it as a
     * string.
     */
    private String facebookWhiteList = null;

    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void buy(String productId, String throughCargo) {
        // Entry point without a game server id. The null server id reaches verifyPurchase, which
        // still sends appservid when a database record supplies one.
        this.buy(productId, null, throughCargo);
    }

    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void onCheckOnGoingSubscriptOrders() {
        // Cleared so that this batch collects only its own entries; the first check to run creates
        // a fresh array.
        onGoingOrders = null;
        if (nonConsumeProductIds != null && nonConsumeProductIds.size() >= 0) {
            // With a non-consumable list, both checks run from a count of 0. The one that finishes
            // first increments the count and the one that finishes second reports the shared
            // onGoingOrders.
            checkOrderCount = new AtomicInteger(0);
            checkOngoingPurchases(BillingClient.SkuType.SUBS, true);
            checkOngoingPurchases(BillingClient.SkuType.INAPP, true);
        } else {
            // Without a list there is no in-app check to wait for, so the count starts at 1 and
            // the subscription check reports alone.
            checkOrderCount = new AtomicInteger(1);
            checkOngoingPurchases(BillingClient.SkuType.SUBS, true);
        }
    }


    /**
     * 验证订单。只增加校验方法不消耗订单
     * type 0代表订阅，其他代表内购
     * data google 给的订单详细信息
     **/
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void paymentServerApi(int type, String purchaseDataJson) {
        final String purchaseType = (type == 0 ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
        try {
            // The input is the purchase JSON with extra signature and type keys. Removing both
            // leaves the signed body that the Purchase is rebuilt from.
            JSONObject jsonObject = new JSONObject(purchaseDataJson);
            String signature = jsonObject.getString("signature");
            if (jsonObject.has("signature")) {
                jsonObject.remove("signature");
                jsonObject.remove("type");
                String jsonPurchaseInfo = jsonObject.toString();
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("jsonPurchaseInfo:" + jsonPurchaseInfo).build());
            }
            // needConsume is false, so the server learns of the purchase but it is neither
            // consumed nor acknowledged here.
            verifyPurchase(new Purchase(jsonObject.toString(), signature), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 设置不消耗商品的Id
     *
     * @param productIds 商品Id的数组列表
     */

    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void setNonConsumpProductIds(List<String> productIds) {

        // Empties the previous list object before storing the caller's list by reference. Passing
        // null turns off the non-consumable handling in isNonConsumeProduct.
        if (nonConsumeProductIds != null) {
            nonConsumeProductIds.clear();
            nonConsumeProductIds = null;
        }
        nonConsumeProductIds = productIds;
    }

    /**
     * 启动支付模块，参数为商品id列表
     *
     * @param productIds :商品列表
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void startHelper(List<String> productIds) {
        Activity activity = ContextUtils.getCurrentActivity();
        // The start event is sent before any check, so every attempt is recorded, including those
        // that fail at once.
        JSONObject startJson = initPaymentJson("payment_initialize_start");
        try {
            startJson.put("created", System.currentTimeMillis());
            startJson.put("product_ids", productIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRumEvent(startJson.toString());

        JSONObject initFailJson = initPaymentJson("platform_initialize_fail");

        // initObject holds this failure template. Errors that arrive later
        // (popServiceUnavailableError, failed billing setup) add their code to it before they send
        // it.
        setInitObject(initFailJson);
        if (payment == null) {
            payment = CGPayment.getInstance();
        }
        // Each early return sends PAYINITFAIL to the game and a failure RUM event. The checks run
        // in this order: product list, network, login.
        if (productIds == null) {
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.GoogleBillingProductListIsNullFormGame);
            int code = CGError.GoogleBillingProductListIsNullFormGame.getErrCode();
            initFailJson = buildErrorJson(initFailJson, code, CGError.GoogleBillingProductListIsNullFormGame.toJsonString());
            sendRumEvent(initFailJson.toString());
            return;
        }
        //保存待buy的商品id；
        this.productIds = productIds;
        if (!SystemUtil.isNetworkConnected()) {
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.FailToConnectInternet);
            // The game gets FailToConnectInternet here, while the RUM event carries the
            // GoogleIabConnectionFailed code.
            int code = CGError.GoogleIabConnectionFailed.getErrCode();
            initFailJson = buildErrorJson(initFailJson, code, CGError.GoogleIabConnectionFailed.toJsonString());
            sendRumEvent(initFailJson.toString());
            return;
        }
        //未登录时不初始化
        if (ContextUtils.getCurrentUser() == null) {
            CGError e = CGError.InitGoogleIabFailedUnLogin;
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
            initFailJson = buildErrorJson(initFailJson, e.getErrCode(), e.toJsonString());
            sendRumEvent(initFailJson.toString());
            return;
        }

        // A fresh, empty map on each start, sized one above the product count. canMakePurchases
        // sees it at once, but buy still refuses until details fill it.
        skuDetailsMap = new HashMap<>(productIds.size() + 1);

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int errorCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        // Any result other than SUCCESS ends startHelper without connecting billing. The error is
        // reported whether or not the resolution task was posted.
        if (googleApiAvailability.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {

            if (tryStartGoogleService) {
                activity.runOnUiThread(new MakePlayServicesAvailableTask(this, googleApiAvailability, activity, productIds, errorCode));
            }
            popServiceUnavailableError(activity, googleApiAvailability, errorCode);

        } else {
            // Play Services is usable, so the billing client is built and connected;
            // initialization continues in connectGoogleService and billingStateListener.
            connectBilling(activity);
        }

    }

    /**
     * This builder and the two below return an empty JSONObject when the RUM model is null, so
     * callers can always add fields and send.
     */
    private JSONObject initPaymentJson(String eventName) {
        if (rumEventModel == null) {
            return new JSONObject();
        }
        return rumEventModel.initPaymentModel(eventName, appId);
    }

    private JSONObject buildActionJson(String eventName, String skuid, String throughCargo) {
        if (rumEventModel == null) {
            return new JSONObject();
        }
        JSONObject actionJson = rumEventModel.initPaymentModel(eventName, appId);
        return rumEventModel.buildPaymentActions(actionJson, skuid, throughCargo);
    }

    private JSONObject buildErrorJson(JSONObject errJson, int code, String msg) {
        if (rumEventModel == null) {
            return new JSONObject();
        }
        return rumEventModel.buildPaymentErrors(errJson, code, msg);
    }


    /**
     * 检查并补发未完成的订单
     */
    @ApiAnnotation(clazz = "CGGoogleiabHelper")
    public void tryCompleteUnFinishPayWithHands() {
        // needCheck is false, so both checks verify and deliver pending purchases but never send
        // the ongoing-orders list. They only bump checkOrderCount when one exists.
        checkOngoingPurchases(BillingClient.SkuType.SUBS, false);
        checkOngoingPurchases(BillingClient.SkuType.INAPP, false);
    }


    /**
     * Looks for the game's pass-through value, most specific source first. First the profile id
     * set at launch, present only for values shorter than 64 characters. Then the database record
     * bound to the purchase token, then the first record for the sku. Last comes the static value
     * from the latest buy.
     */
    private String getThroughCargo(Purchase purchase) {
        String uid = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        List<PayThroughCargo> list = CGDBInstance.getInstance().getThroughCargoByPurchaseToken(purchase.getPurchaseToken());
        if (list != null && list.size() > 0) {
            return list.get(0).getThrough_cargo();
        } else {
            List<PayThroughCargo> throughCargos = CGDBInstance.getInstance().getThroughCargoBySKU(purchase.getSku());
            if (throughCargos != null && throughCargos.size() > 0) {
                return throughCargos.get(0).getThrough_cargo();
            }
            return lastThroughCargo;
        }
    }

    /**
     * google pay 错误码说明
     */
    private void logGooglePayError(int errorCode) {
        // Writes a debug hint for a billing response code to the terminal log only; OK writes
        // nothing and unlisted codes get unknown error.
        if (errorCode == BillingClient.BillingResponseCode.OK) {
            return;
        }
        StringBuilder builder = new StringBuilder("google pay error hint! error code: ").append(errorCode)
                .append(" \uff0c error reason: ");
        String reason;
        switch (errorCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                reason = "\n the request has reached the maximum timeout before Google Play responds.";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                reason = "requested feature is not supported by Play Store on the current device, \nplease try to update google service";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                reason = "play store service is not connected now,  \n it could Play Store have been updated in the background while your app was still running, please try again later.";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                reason = "user pressed back or canceled a dialog";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                reason = "\n an error occurs in relation to the devices network connectivity, please check your device.";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                reason = "\n the version for the Billing API is not supported for the requested type  or the user is not eligible for in-app billing.";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                reason = "the user attempts to purchases a product that is not available for purchase,\nplease checkthe if product ID in your REQUEST_PURCHASE request is misspelled,\nor the product is not published in the application's product list";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                reason = "the user are trying to send in-app billing request, \nbut the application is not yet in its listing announcement com.Android.Vending.BILLING permissions.\nOr the application was not signed correctly, or that user sent a malformed request, \nsuch as a request that lacks a Bundle key or that uses an unrecognized request type";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                reason = "an error occurs during the API action being executed, \nif you try to buy an item yourself, which Google Wallet does not allow.";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                reason = "the user attempts to purchases an item that they already own,\nplease try restart the game to get the item";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                reason = "the user attempts to consume an item that they do not currently own\uff0c\nplease check if there are unfinished orders.";
                break;
            default:
                reason = "unknown error";
                break;
        }
        builder.append(reason);
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(builder.toString()).build());
    }

    private void connectBilling(Activity activity) {
        // Replaces the shared static client on each call, with this helper as purchase listener
        // and pending purchases enabled, then hands off to connectGoogleService.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        connectGoogleService();
    }

    private void popServiceUnavailableError(Activity activity, GoogleApiAvailability googleApiAvailability, int errorCode) {
        CGError e = CGError.DeviceUnSupportGoogleService;
        // The dialog and the narrower GoogleServiceUnavailableToPurchase apply only when starting
        // the service is enabled and Play Services says the user can resolve the error; otherwise
        // the game gets DeviceUnSupportGoogleService.
        if (tryStartGoogleService && googleApiAvailability.isUserResolvableError(errorCode)) {
            googleApiAvailability.getErrorDialog(activity, errorCode, 2404).show();
            e = CGError.GoogleServiceUnavailableToPurchase;
        }
        payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
        // Uses the failure template startHelper stored in initObject.
        JSONObject errJson = buildErrorJson(this.initObject, e.getErrCode(), e.toJsonString());
        sendRumEvent(errJson.toString());
        // productIds is set here, because startHelper stores it before the Play Services check.
        String eventParams = productIds.toString();
        String errLog = "google service is not availability:" + e.toJsonString();
        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .methodName("popGoogleServiceUnableError")
                .eTag("payment-system-callback-init")
                .eventParams(eventParams)
                .currentState("fail")
                .errorCode(e.getErrCode())
                .logs(errLog)
                .build());
    }

    /**
     * Package-level static bridges that let other code in this package reach the private connect
     * and error-report steps of a given helper.
     */
    static void startBilling(CGGoogleiabHelper helper, Activity activity) {
        helper.connectBilling(activity);
    }

    /**
     * Same bridge for the service-unavailable report, with the availability object and error code
     * passed through unchanged.
     */
    static void reportServiceUnavailable(CGGoogleiabHelper helper, Activity activity, GoogleApiAvailability googleApiAvailability, int errorCode) {
        helper.popServiceUnavailableError(activity, googleApiAvailability, errorCode);
    }

    /**
     * 发起购买
     *
     * @param productId    商品id
     * @param serverId     游戏服id
     * @param throughCargo 透传参数
     */
    public void buy(String productId, String serverId, String throughCargo) {
        // The checks run in a fixed order: repeat tap, already owned, no details, not logged in,
        // client not ready, then currency, setup and product. Each refusal sends a buy-start and a
        // buy-fail RUM event and PURCHASEFAIL to the game.
        CGError.PaymentError paymentError = new CGError.PaymentError(productId, throughCargo);
        // 10秒内重复点击
        if (buyCounter.incrementAndGet() > 1 && (System.nanoTime() - lastBuyTime) / 1000000000L < 10L) {
            reportPaymentStage("payment_buy_start", productId, throughCargo, serverId, "", CGPayment.PaymentClickType.duplicate, "");
            CGError e = CGError.ProductInPurchase;
            e.setPaymentError(paymentError);
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            reportPaymentEvent("payment_buy_fail", productId, throughCargo, "", CGPayment.PaymentClickType.duplicate, CGError.ProductInPurchase, "");
            return;
        }
        // Stamped only after the repeat check passes, so refused taps do not restart the 10-second
        // window.
        lastBuyTime = System.nanoTime();
        // Queries owned purchases synchronously on the calling thread, so the owned check below
        // sees the Play Store's current state.
        refreshPurchases();
        String eventParams = String.format("productId = %s serverId = %s throughCargo = %s", productId, serverId, throughCargo);
        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("buy")
                .eTag("payment-call-buy")
                .eventParams(eventParams)
                .logs(String.format("buy with productId = %s serverId = %s  throughCargo = %s", productId, serverId, throughCargo))
                .build());
        // An owned or pending purchase of the same sku blocks a new buy until it is consumed or
        // acknowledged and leaves purchaseMap.
        if (getPurchase(productId) != null) {
            reportPaymentStage("payment_buy_start", productId, throughCargo, serverId, "", CGPayment.PaymentClickType.purchased, "");
            CGError e = CGError.ProductHasPurchase;
            e.setPaymentError(paymentError);
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            buyCounter.getAndSet(0);
            reportPaymentEvent("payment_buy_fail", productId, throughCargo, "", CGPayment.PaymentClickType.purchased, CGError.ProductHasPurchase, "");
            return;
        }
        // Drops a click id left by an earlier attempt, so the launch below creates and stores a
        // fresh one.
        if (!TextUtils.isEmpty(getSkuUuid(productId))) {
            clearSkuUuid(productId);
        }
        UserInfo currentUser = ContextUtils.getCurrentUser();
        if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
            CGError e = CGError.InitGoogleIabFailed;
            e.setPaymentError(paymentError);
            reportPaymentStage("payment_buy_start", productId, throughCargo, serverId, "", CGPayment.PaymentClickType.error, "");
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            buyCounter.getAndSet(0);
            reportPaymentEvent("payment_buy_fail", productId, throughCargo, "", CGPayment.PaymentClickType.error, e, "");
            return;
        }
        if (currentUser == null) {
            CGError e = CGError.UnsuccessfulPaymentUnLogin;
            e.setPaymentError(paymentError);
            reportPaymentStage("payment_buy_start", productId, throughCargo, serverId, "", CGPayment.PaymentClickType.error, "");
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            buyCounter.getAndSet(0);
            reportPaymentEvent("payment_buy_fail", productId, throughCargo, "", CGPayment.PaymentClickType.error, e, "");
            return;
        }
        // currentUser is known to be non-null here, so uid is the real user id; it appears only in
        // failure logs.
        String uid = currentUser != null ? currentUser.getUid() : "null";
        if (billingClient == null || !billingClient.isReady()) {
            CGError e = CGError.GoogleBillingClientIsNull;
            e.setPaymentError(paymentError);
            reportPaymentStage("payment_buy_start", productId, throughCargo, serverId, "", CGPayment.PaymentClickType.error, "");
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            buyCounter.getAndSet(0);
            reportPaymentEvent("payment_buy_fail", productId, throughCargo, "", CGPayment.PaymentClickType.error, e, "");
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("buy")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(eventParams)
                    .currentState("fail")
                    .errorCode(e.getErrCode())
                    .logs(String.format("Google billing fail:%s,uid:%s", e.toJsonString(), uid))
                    .build());
            return;
        }
        CGError buyError = null;
        // Only the first matching problem is reported. A missing detail for this productId means
        // it was not in the list given to startHelper, or the store did not return it.
        if (!currencyAvailable) {
            buyError = CGError.UnsuccessfulPaymentCurrencyUnAvailable;
            buyError.setPaymentError(paymentError);
        } else if (!setupFinished) {
            buyError = CGError.GoogleIabFailedToBuy;
            buyError.setPaymentError(paymentError);
        } else if (skuDetailsMap == null || skuDetailsMap.size() <= 0) {
            buyError = CGError.GoogleBillingRequestSKUDetailListIsNull;
            buyError.setPaymentError(paymentError);
            buyError.setExtra("request skudetail list is empty");
        } else if (skuDetailsMap.get(productId) == null) {
            buyError = CGError.GoogleBillingBuyingSKUNotInDetailList;
            buyError.setPaymentError(paymentError);
            buyError.setExtra("request productid is not in productids,please check productid params");
        }
        if (buyError != null) {
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("buy")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(eventParams)
                    .currentState("fail")
                    .errorCode(buyError.getErrCode())
                    .logs(String.format("Google billing fail:%s,uid:%s", buyError.toJsonString(), uid))
                    .build());
            reportPaymentStage("payment_buy_start", productId, throughCargo, serverId, "", CGPayment.PaymentClickType.error, "");
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, buyError);
            buyCounter.getAndSet(0);
            reportPaymentEvent("payment_buy_fail", productId, throughCargo, "", CGPayment.PaymentClickType.error, buyError, "");
            return;
        }
        // Stored only for an accepted buy; onPurchasesUpdated, verifyPurchase and the fallback in
        // getThroughCargo read these fields.
        this.serverId = serverId;
        lastProductId = productId;
        lastThroughCargo = throughCargo;
        // Records with no purchase token come from buys that never finished. Deleting them means
        // the first record for the sku, which onPurchasesUpdated binds, is this buy's. Records
        // already bound to a token stay for their own delivery.
        if (!TextUtils.isEmpty(throughCargo)) {
            // 清理未关联订单的旧透传记录
            List<PayThroughCargo> list = CGDBInstance.getInstance().getThroughCargoBySKU(productId);
            if (list != null && list.size() > 0) {
                for (PayThroughCargo cargo : list) {
                    if (TextUtils.isEmpty(cargo.getPurchase_token())) {
                        CGDBInstance.getInstance().deletePayThroughCargoByObject(cargo);
                        logger.logToTerminal(logger.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("buy")
                                .eTag("payment-sdk-to-game-callback-buy")
                                .eventParams(eventParams)
                                .logs("buy with clear PayThroughCargo= " + cargo.toString())
                                .build());
                    }
                }
            }
            // New record without a token; onPurchasesUpdated adds the token once the store reports
            // the purchase.
            PayThroughCargo cargo = new PayThroughCargo();
            cargo.setSku_id(productId);
            cargo.setThrough_cargo(throughCargo);
            cargo.setServer_id(this.serverId);
            CGDBInstance.getInstance().addPayThroughCargo(cargo);
        }
        // Runs on a new thread; launchBillingFlow uses whichever activity is current when the
        // thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SkuDetails skuDetails = skuDetailsMap.get(productId);
                BillingFlowParams flowParams;
                // obfuscatedProfileId 长度不能超过64
                if (throughCargo != null && throughCargo.length() < 64) {
                    flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(obfuscatedAccountId)
                            .setObfuscatedProfileId(throughCargo)
                            .build();
                } else {
                    flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(obfuscatedAccountId)
                            .build();
                }
                // The id was cleared above, so this normally creates and stores a new UUID under
                // the sku. getOrCreateSkuUuid returns an empty string if the sku has since entered
                // purchaseMap. If another id is already stored, a fresh, unstored UUID only labels
                // this event.
                String clickId = TextUtils.isEmpty(getSkuUuid(productId)) ? getOrCreateSkuUuid(productId) : DeviceUtils.createUuid();
                reportPaymentStage("payment_buy_start", productId, throughCargo, serverId, clickId, CGPayment.PaymentClickType.normal, "");
                billingClient.launchBillingFlow(ContextUtils.getCurrentActivity(), flowParams);
            }
        }).start();
    }

    @Override
    public boolean canMakePurchases() {
        // True once billing setup succeeded and startHelper made the details map, even before any
        // details arrive.
        return setupFinished && skuDetailsMap != null;
    }

    /**
     * 初始化方法，从SDK的初始化请求中读取支付相关的配置
     *
     * @param extraJson 支付配置
     */
    @Override
    public synchronized void initialize(JSONObject extraJson) throws Exception {
        // Reads payment settings from the SDK configuration. payment_app_id and payment_server_url
        // are required: getString throws for a missing key, the exception reaches the caller and
        // helperInitialized stays false.
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", TAG, VERSION)).build());

        appId = extraJson.getString("payment_app_id");
        serverUrl = extraJson.getString("payment_server_url");
        if (extraJson.has("google_publisher")) {
            googlePublisher = extraJson.getString("google_publisher");
        }
        if (extraJson.has("currency_white_list")) {
            JSONArray currencyArray = extraJson.getJSONArray("currency_white_list");
            if (currencyArray != null && currencyArray.length() > 0) {
                currencyWhiteList = new ArrayList<>(currencyArray.length());
                for (int i = 0; i < currencyArray.length(); i++) {
                    currencyWhiteList.add(currencyArray.getString(i));
                }
            }
        }
        if (extraJson.has("is_trying_start_googleservice")) {
            this.tryStartGoogleService = extraJson.getBoolean("is_trying_start_googleservice");
        }
        if (extraJson.has("is_auto_complete_unfinish_order")) {
            autoCompleteUnfinishOrder = extraJson.getBoolean("is_auto_complete_unfinish_order");
        } else {
            // An absent key resets the flag to true, so a later configuration cannot inherit a
            // false value from an earlier one.
            autoCompleteUnfinishOrder = true;
        }
        if (extraJson.has("test_nonconsume_cannel")) {
            // Each entry is a uid=sku pair; isTestNonConsume splits on the equals sign.
            JSONArray testNonconsumeArray = extraJson.getJSONArray("test_nonconsume_cannel");
            testNonConsumeList = new ArrayList<>();
            for (int i = 0; i < testNonconsumeArray.length(); i++) {
                testNonConsumeList.add(testNonconsumeArray.getString(i));
            }
        }
        String backupUrl = null;
        if (extraJson.has("payment_server_url_backup")) {
            backupUrl = extraJson.getString("payment_server_url_backup");
        }

        if (extraJson.has("send_facebook_purchase")) {
            this.sendFacebookPurchase = extraJson.getBoolean("send_facebook_purchase");
        }

        // When log_purchase.facebook is present it overrides send_facebook_purchase, and its
        // enable and white_list keys are then required.
        if (extraJson.has("log_purchase")) {
            JSONObject jsonObject = extraJson.getJSONObject("log_purchase");
            if (jsonObject.has("facebook")) {
                JSONObject facebook = jsonObject.getJSONObject("facebook");
                this.sendFacebookPurchase = facebook.getBoolean("enable");
                this.facebookWhiteList = facebook.getJSONArray("white_list").toString();
            }
        }

        if (!TextUtils.isEmpty(RuntimeConstantsUtils.getConfigEndpointBackup())) {
            // Ping the payment server, fall back to the backup url when unreachable
            String[] urlSplitResults = this.serverUrl.split("/");
            if (urlSplitResults.length > 0) {
                final String fallbackUrl = backupUrl;
                SystemUtil.ping(new SystemUtil.pingCallBack() {
                    @Override
                    public void connect(boolean isConnect) {
                        // If the host does not answer, later requests go to
                        // payment_server_url_backup, which is null when that key was missing.
                        if (!isConnect) {
                            serverUrl = fallbackUrl;
                        }
                    }
                }, urlSplitResults[2]);
            }
        }
        helperInitialized = true;
    }

    @Override
    public void onDestroy() {

        // Only a ready client is ended and dropped. A client that is still connecting keeps its
        // reference, and setupFinished keeps its value.
        if (billingClient != null && billingClient.isReady()) {
            try {
                billingClient.endConnection();
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            } finally {
                setupFinished = false;
                billingClient = null;
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Gets the outcome of launchBillingFlow. On success it only caches the purchases and binds
        // tokens; the game gets PURCHASESUCCESS after server verification and consume. Those are
        // reached through checkOngoingPurchases, started by onResume,
        // tryCompleteUnFinishPayWithHands or auto completion.
        int responseCode = billingResult.getResponseCode();
        // Purchases are cached before the response code is read, so any purchase the result
        // carries is cached even when the code is not OK.
        if (purchases != null && purchases.size() > 0) {
            if (purchaseMap == null) {
                purchaseMap = new HashMap<>();
            }
            for (Purchase purchase : purchases) {
                purchaseMap.put(purchase.getSku(), purchase);
            }
        }
        // Reset on every result, so after a cancel or failure the game can buy again at once
        // without waiting out the 10-second window.
        buyCounter.getAndSet(0);
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            reportPaymentStage("payment_deduction_success", lastProductId, lastThroughCargo, "", getSkuUuid(lastProductId), CGPayment.PaymentClickType.normal, "");
            deliverFlag = true;

            if (purchaseTokenMap == null) {
                purchaseTokenMap = new HashMap<>();
            }
            for (Purchase purchase : purchases) {
                UserInfo userInfo = ContextUtils.getCurrentUser();
                String logs = String.format("PAYSECCESS:%s, fpid:%s", purchase.toString(), userInfo != null ? userInfo.getUid() : "null");
                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .methodName("onPurchasesUpdated")
                        .eTag("payment-system-to-sdk-callback-buy")
                        .eventParams(purchase.toString())
                        .logs(logs)
                        .build());
                String purchaseToken = purchase.getPurchaseToken();
                purchaseTokenMap.put(purchaseToken, purchase);
                String productId = purchase.getSku();
                // The first record for the sku, normally the one buy just stored, gets the token
                // and current server id. When buy stored none (empty pass-through), a new record
                // is built from lastThroughCargo, so later lookups by token still find a value.
                List<PayThroughCargo> list = CGDBInstance.getInstance().getThroughCargoBySKU(productId);
                if (list != null && list.size() > 0) {
                    PayThroughCargo cargo = list.get(0);
                    cargo.setPurchase_token(purchase.getPurchaseToken());
                    cargo.setServer_id(serverId);
                    CGDBInstance.getInstance().addPayThroughCargo(cargo);
                } else {
                    PayThroughCargo cargo = new PayThroughCargo();
                    cargo.setPurchase_token(purchase.getPurchaseToken());
                    cargo.setSku_id(productId);
                    cargo.setThrough_cargo(lastThroughCargo);
                    cargo.setServer_id(serverId);
                    CGDBInstance.getInstance().addPayThroughCargo(cargo);
                }
            }
            return;
        }

        CGError.PaymentError paymentError = new CGError.PaymentError(lastProductId, lastThroughCargo);
        String errLog;
        String clickId = getSkuUuid(lastProductId);
        // A cancel reports deduction and buy failure with the clicked product and clears its click
        // id.
        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            //Handle an error caused by a user cancellation.
            CGError e = CGError.GoogleIabUserCanceled;
            e.setPaymentError(paymentError);
            reportPaymentEvent("payment_deduction_fail", lastProductId, lastThroughCargo, clickId, CGPayment.PaymentClickType.normal, e, "");
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            reportPaymentEvent("payment_buy_fail", lastProductId, lastThroughCargo, clickId, CGPayment.PaymentClickType.normal, e, "");
            clearSkuUuid(lastProductId);
            errLog = "Google billing USER_CANCELED";
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("onPurchasesUpdated")
                    .eTag("payment-system-to-sdk-callback-buy")
                    .eventParams(purchases != null ? purchases.toString() : null)
                    .errorCode(e.getErrCode())
                    .logs(errLog)
                    .build());
            CGDBInstance.getInstance().deletePayThroughCargoByToken("");
        } else {
            // Listed codes map to specific errors. FEATURE_NOT_SUPPORTED and unlisted codes keep
            // GoogleIabFailedToBuy, with the numeric code put into its extra text.
            CGError e = CGError.GoogleIabFailedToBuy;
            switch (responseCode) {
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    e = CGError.GoogleBillingUnavailableOnDevice;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    e = CGError.GoogleBillingServiceDisConnect;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    e = CGError.GoogleServiceUnavailableToPurchase;
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    e = CGError.GoogleIabItemUnavailable;
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    e = CGError.GoogleIabAlreadyOwned;
                    break;
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    e = CGError.GoogleBillingServiceTimeOut;
                    break;
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    e.setExtra(String.format("errorcode:%d, discription:FEATURE_NOT_SUPPORTED", responseCode));
                    break;
                default:
                    e.setExtra("errorcode:" + responseCode);

            }
            e.setPaymentError(paymentError);
            logGooglePayError(responseCode);
            errLog = String.format("(onPurchasesUpdated)Google billing payment fail:%s", e.toJsonString());
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("onPurchasesUpdated")
                    .eTag("payment-system-to-sdk-callback-buy")
                    .eventParams(purchases != null ? purchases.toString() : null)
                    .errorCode(e.getErrCode())
                    .logs(errLog)
                    .build());
            reportPaymentEvent("payment_deduction_fail", lastProductId, lastThroughCargo, clickId, CGPayment.PaymentClickType.normal, e, "");
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            reportPaymentEvent("payment_buy_fail", lastProductId, lastThroughCargo, clickId, CGPayment.PaymentClickType.normal, e, "");
            clearSkuUuid(lastProductId);
            JSONObject errJson = new JSONObject();
            try {
                errJson.put("error_original", "google");
                errJson.put("errorMessage", e.toJsonString());
                errJson.put("type", "googleiap");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // The failure goes to the SDK payment log with no order id and no data, only the error
            // JSON.
            CGSdk.logPayment(lastProductId,
                    "",
                    lastThroughCargo,
                    null, errJson);
        }
    }

    private void reportPaymentEvent(String rumEvent, String skuid, String throughcargo, String clickId
            , CGPayment.PaymentClickType clickType, CGError error, String cgRequestId) {
        // Builds a failure RUM event with price and purchase fields. It stores the event as
        // initObject before the error is added, so an initialization failure reported later
        // extends this event's fields.
        JSONObject eventJson = initPaymentJson(rumEvent);
        try {
            eventJson.put("product_id", skuid);
            eventJson.put("cg_request_id", cgRequestId);
            eventJson.put("through_cargo", throughcargo);
            eventJson.put("click_id", clickId);
            eventJson.put("click_type", clickType.toString());
            if (skuDetailsMap.containsKey(skuid)) {
                // Prices come in micros. For example, 4990000 divided by 1000000.0 gives 4.99,
                // which is sent as text.
                double price = skuDetailsMap.get(skuid).getPriceAmountMicros() / 1000000.0;
                String amount = String.valueOf(price);
                eventJson.put("amount", amount);
                eventJson.put("currency_code", skuDetailsMap.get(skuid).getPriceCurrencyCode());
            }
            Purchase purchase = getPurchase(skuid);
            if (purchase != null) {
                eventJson.put("crate_ts", purchase.getPurchaseTime());
                eventJson.put("transaction_id", purchase.getOrderId());
                eventJson.put("state", purchase.getPurchaseState());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setInitObject(eventJson);
        eventJson = buildErrorJson(eventJson, error.getErrCode(), error.toJsonString());
        sendRumEvent(eventJson.toString());
    }

    /**
     * 点击、发货等阶段事件
     */
    private void reportPaymentStage(String eventName, String skuid, String throughCargo, String serverId
            , String clickId, CGPayment.PaymentClickType clickType, String cgRequestId) {
        // Stage event for a click, verification, consume or delivery. It adds the price from the
        // details map, and the order id, time and state when purchaseMap holds a purchase for the
        // sku.
        JSONObject rumJSON = buildActionJson(eventName, skuid, throughCargo);
        try {
            rumJSON.put("server_id", serverId == null ? "" : serverId);
            rumJSON.put("click_id", clickId);
            rumJSON.put("click_type", clickType.toString());
            rumJSON.put("cg_request_id", cgRequestId);
            if (skuDetailsMap.containsKey(skuid)) {
                double price = skuDetailsMap.get(skuid).getPriceAmountMicros() / 1000000.0;
                String amount = String.valueOf(price);
                rumJSON.put("amount", amount);
                rumJSON.put("currency_code", skuDetailsMap.get(skuid).getPriceCurrencyCode());
            }
            Purchase purchase = getPurchase(skuid);
            if (purchase != null) {
                rumJSON.put("crate_ts", purchase.getPurchaseTime());
                rumJSON.put("transaction_id", purchase.getOrderId());
                rumJSON.put("state", purchase.getPurchaseState());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRumEvent(rumJSON.toString());
    }

    /**
     * @param type 类型: inapp:consume,subs:acknowledgePurchase
     */
    private void checkOngoingPurchases(String type, boolean needCheck) {
        // Queries owned purchases of one type, logs them to RUM and verifies those that still need
        // delivery. needCheck means the caller wants onGoingOrders reported. Without a ready
        // client or details map, the batch is still answered at the bottom of the method.
        if (billingClient != null && billingClient.isReady() && skuDetailsMap != null) {
            // Setup is done but no details arrived, so no purchase can be matched. The batch gets
            // an empty list or a counted finish instead.
            if (skuDetailsMap.size() <= 0) {
                if (needCheck && checkOrderCount != null && checkOrderCount.get() > 0) {
                    payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, new JSONArray());
                } else if (checkOrderCount != null) {
                    checkOrderCount.incrementAndGet();
                }
                return;
            }
            // queryPurchases is synchronous, so the query runs on a new thread. Concurrent SUBS
            // and INAPP checks share onGoingOrders, purchaseMap and checkOrderCount.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(type);
                    if (onGoingOrders == null) {
                        onGoingOrders = new JSONArray();
                    }
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    JSONObject startJson;
                    // deliverFlag is set after a successful purchase, and onDeliverChecked clears
                    // it after one or two checks.
                    if (deliverFlag) {
                        startJson = initPaymentJson("payment_request_for_deliver");
                    } else {
                        startJson = initPaymentJson("payment_request_unfinished_detail");
                    }
                    if (purchaseMap == null) {
                        purchaseMap = new HashMap<>();
                    }

                    if (purchases != null && purchases.size() > 0) {

                        JSONArray responseJsonArray = new JSONArray();
                        for (Purchase purchase : purchases) {
                            // Each owned purchase adds a RUM entry and replaces the purchaseMap
                            // entry for its sku, so buy sees it as owned.
                            String productId = purchase.getSku();
                            String skuClickId = getSkuUuid(productId);
                            SkuDetails skuDetails = skuDetailsMap.get(productId);
                            JSONObject responseJsonObj = new JSONObject();
                            try {
                                responseJsonObj.put("click_id", skuClickId);
                                responseJsonObj.put("product_id", productId);
                                responseJsonObj.put("transaction_id", purchase.getOrderId());
                                responseJsonObj.put("isAcknowledged", purchase.isAcknowledged());
                                responseJsonObj.put("product_type", skuDetails != null ? skuDetails.getType() : type);
                                responseJsonObj.put("state", purchase.getPurchaseState());
                                responseJsonObj.put("autoRenewing", purchase.isAutoRenewing());
                                responseJsonObj.put("create_ts", purchase.getPurchaseTime());
                                responseJsonObj.put("through_cargo",getThroughCargo(purchase));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            responseJsonArray.put(responseJsonObj);
                            purchaseMap.put(productId, purchase);
                        }
                        try {
                            // The RUM event is tied to the latest clicked product, with its stored
                            // click id and cached order id when there is one.
                            if (!TextUtils.isEmpty(lastProductId)) {
                                String cacheClickId = getSkuUuid(lastProductId);
                                startJson.put("click_id", cacheClickId);
                                startJson.put("click_type", getClickType(cacheClickId).toString());
                                startJson.put("product_id", lastProductId);
                                startJson.put("transaction_id", purchaseMap.get(lastProductId) != null ? purchaseMap.get(lastProductId).getOrderId() : "");
                            }
                            startJson.put("check_type", type);
                            startJson.put("response", responseJsonArray.toString());
                            startJson.put("created", System.currentTimeMillis());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendRumEvent(startJson.toString());
                        // Counted as a finished check for deliverFlag before any verification has
                        // started.
                        onDeliverChecked();
                        // Acknowledged subscriptions are added to the list the game gets;
                        // unacknowledged ones go on to verification below.
                        if (type.equals(BillingClient.SkuType.SUBS)) {
                            JSONObject jsonObject = new JSONObject();
                            for (Purchase purchase : purchases) {
                                if (purchase.isAcknowledged()) { //已承认的订单

                                    try {
                                        jsonObject.put("product_id", purchase.getSku());
                                        jsonObject.put("transaction_id", purchase.getOrderId());
                                        jsonObject.put("create_ts", purchase.getPurchaseTime());
                                        jsonObject.put("product_type", "sub");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    onGoingOrders.put(jsonObject);
                                }
                            }
                            // With no non-consumable list, no in-app result is awaited. A
                            // needCheck call with a started counter reports at once and returns,
                            // so subscriptions in this pass are not verified.
                            if ((nonConsumeProductIds == null || nonConsumeProductIds.size() <= 0)
                                    && needCheck && checkOrderCount != null && checkOrderCount.get() > 0) {
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("checkOngoingPurchases")
                                        .eTag("payment-system-to-sdk-callback-buy")
                                        .eventParams(type)
                                        .logs(String.format("NOT UNFINISH SKU : %s", type))
                                        .build());
                                payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, onGoingOrders);
                                return;
                            }
                            // This check counts as finished, so a paired in-app check that ends
                            // later reports.
                            if (checkOrderCount != null) {
                                checkOrderCount.incrementAndGet();
                            }
                        }
                        for (Purchase purchase : purchases) {
                            logger.logToTerminal(logger.setBuilder()
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.d)
                                    .methodName("checkOngoingPurchases")
                                    .eTag("payment-system-to-sdk-callback-buy")
                                    .eventParams(type)
                                    .logs(String.format("UNFINISH SKU:%s,type:%s", purchase.toString(), type))
                                    .build());
                            String sku = purchase.getSku();
                            SkuDetails skuDetails = skuDetailsMap.get(sku);
                            // In-app products on the non-consumable list that are acknowledged are
                            // only listed, unless a test entry makes this user consume them. Every
                            // other in-app purchase is verified, whatever its purchase state.
                            if (skuDetails != null && skuDetails.getType().equals(BillingClient.SkuType.INAPP)) {
                                if (isNonConsumeProduct(sku) && purchase.isAcknowledged() && !isTestNonConsume(sku)) {
                                    // 非测试列表的不消耗商品，仅展示
                                    logger.logToTerminal(logger.setBuilder()
                                            .logType(CGLog.LogType.rum)
                                            .logLevel(CGLog.LogLevel.d)
                                            .methodName("checkOngoingPurchases")
                                            .eTag("payment-system-to-sdk-callback-buy")
                                            .eventParams(type)
                                            .logs(String.format("UNCONSUME SKU:%s,type:%s", purchase.toString(), type))
                                            .build());
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("product_id", purchase.getSku());
                                        jsonObject.put("create_ts", purchase.getPurchaseTime());
                                        jsonObject.put("product_type", "nonconsume");
                                        onGoingOrders.put(jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }

                            } else {
                                // Subscriptions, and skus with no details, are verified only when
                                // purchased and not yet acknowledged; pending or acknowledged ones
                                // are skipped.
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
                                    continue;
                                }

                            }
                            // needConsume is true, so a successful server answer leads on to
                            // consume or acknowledge.
                            verifyPurchase(purchase, true);
                        }
                        // The list is sent on the UI thread once verification requests are queued,
                        // not after they finish.
                        if (needCheck && checkOrderCount != null && checkOrderCount.get() > 0) {
                            ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    logger.logToTerminal(logger.setBuilder()
                                            .logType(CGLog.LogType.rum)
                                            .logLevel(CGLog.LogLevel.d)
                                            .methodName("checkOngoingPurchases")
                                            .eTag("payment-system-to-sdk-callback-buy")
                                            .eventParams(type)
                                            .logs("onGoingOrders:" + onGoingOrders.toString())
                                            .build());
                                    payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, onGoingOrders);
                                }
                            });

                        }
                    } else {
                        logger.logToTerminal(logger.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.d)
                                .methodName("checkOngoingPurchases")
                                .eTag("payment-system-to-sdk-callback-buy")
                                .eventParams(type)
                                .logs(String.format("NOT UNFINISH SKU : %s", type))
                                .build());
                        // No purchases of this type: report what was collected or count this check
                        // as finished, then send a RUM event with an empty response.
                        if (needCheck && checkOrderCount != null && checkOrderCount.get() > 0) {
                            payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, onGoingOrders);
                        } else if (checkOrderCount != null) {
                            checkOrderCount.incrementAndGet();
                        }
                        try {
                            startJson.put("check_type", type);
                            startJson.put("response", "");
                            startJson.put("created", System.currentTimeMillis());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendRumEvent(startJson.toString());
                        onDeliverChecked();
                        return;
                    }

                }
            }).start();
            return;
        }
        // billing未就绪或请求商品详情失败,未成初始化，无法进行缓存单
        if (needCheck && checkOrderCount != null && checkOrderCount.get() > 0) {
            payment.sendResultToDelegate(CGPayment.ResultType.CHECKSUBSCRIPTORDERLIST, new JSONArray());
        } else if (checkOrderCount != null) {
            checkOrderCount.incrementAndGet();
        }
        onDeliverChecked();
    }

    /**
     * 发送商品详细资料请求.
     *
     * @param skuType 商品种类,inapp:单次购买,subs:订阅
     */
    private void requestSkuDetails(final List<String> productIds, final String skuType) {
        // Asks for details of every product id under one type. startHelper-driven initialization
        // calls it twice, once per type, and the two callbacks share skuDetailsMap, skuDetailsJson
        // and initCounter.
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productIds).setType(skuType);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    if (skuDetailsMap == null) {
                        // Only when no map exists yet; sized from the stored productIds like the
                        // map made in startHelper.
                        skuDetailsMap = new HashMap<>(CGGoogleiabHelper.this.productIds.size() + 1);
                    }
                    String logs = String.format("Retrieved %s products information, responseCode %d\n  count: %s"
                            , skuType.equals(BillingClient.SkuType.INAPP) ? "in-app" : "subscription"
                            , responseCode
                            , skuDetailsList.size());

                    logger.logToTerminal(logger.setBuilder()
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.d)
                            .methodName("requestDetailFromType")
                            .eTag("payment-system-to-sdk-callback-buy")
                            .eventParams(skuDetailsList.toString())
                            .currentState("success")
                            .logs(logs)
                            .build());

                    // 如果币种过滤列表存在
                    if (currencyWhiteList != null && currencyWhiteList.size() > 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                        String currencyCode = skuDetailsList.get(0).getPriceCurrencyCode();
                        if (!currencyWhiteList.contains(currencyCode)) {//当前币种不存在列表内则不可用
                            currencyAvailable = false;
                        }
                    }

                    // Both types add to the same map and array, so once both answer, buy can find
                    // any product by sku.
                    for (SkuDetails detail : skuDetailsList) {
                        skuDetailsMap.put(detail.getSku(), detail);
                        try {
                            JSONObject detailJson = new JSONObject(detail.getOriginalJson());
                            skuDetailsJson.put(detailJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // inapp和subs两个请求都完成后才算初始化成功
                    if (initCounter.incrementAndGet() >= 2) {

                        payment.sendResultToDelegate(CGPayment.ResultType.PAYINITSUCCESS, skuDetailsJson);
                        JSONObject initSuccessJson = initPaymentJson("payment_initialize_success");

                        try {
                            initSuccessJson.put("created", System.currentTimeMillis());
                            initSuccessJson.put("product_ids", skuDetailsJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendRumEvent(initSuccessJson.toString());
                        // A new counter lets a later start count its own pair of responses.
                        initCounter = new AtomicInteger(0);

                    }

                    if (autoCompleteUnfinishOrder) {
                        // Checks only this response's type, with needCheck false, so pending
                        // purchases of that type are delivered without the game asking.
                        checkOngoingPurchases(skuType, false);
                    }

                } else {//请求失败统一处理
                    // Any non-OK code or null list counts as failure: the debug message, or null
                    // when empty, goes into the error extra, and initObject supplies the event
                    // fields.
                    String msg = debugMessage;
                    CGError e = CGError.InitGoogleIabFailed;
                    if (TextUtils.isEmpty(debugMessage)) {
                        msg = "null";
                    }

                    e.setExtra(String.format("request sdkDetails error,responseCode:%d,debugmessage:%s", responseCode, msg));
                    logger.logToTerminal(logger.setBuilder()
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .methodName("requestDetailFromType")
                            .eTag("payment-system-to-sdk-callback-buy")
                            .eventParams(skuDetailsList != null ? skuDetailsList.toString() : null)
                            .currentState("fail")
                            .errorCode(e.getErrCode())
                            .logs(e.toJsonString())
                            .build());
                    payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
                    JSONObject errJson = buildErrorJson(initObject, e.getErrCode(), e.toJsonString());
                    sendRumEvent(errJson.toString());
                    logGooglePayError(responseCode);

                }
            }
        });
    }

    private void verifyPurchase(final Purchase purchase, final boolean needConsume) {

        // Sends the purchase's signature and signed data to the payment server and, on status 1,
        // continues to consumePurchase if needConsume is set. Network errors call this method
        // again, bounded by purchaseRetryCount.
        int retryCount = 0;
        if (purchaseRetryCount.containsKey(purchase)) {
            retryCount = purchaseRetryCount.get(purchase);
        }
        final UserInfo user = ContextUtils.getCurrentUser();
        String throughCargo = getThroughCargo(purchase);
        String productId = purchase.getSku();
        String clickId = getSkuUuid(productId);
        final CGPayment.PaymentClickType clickType = getClickType(clickId);
        requestId = DeviceUtils.createUuid();
        // Stores the read count plus one, so the first call stores 1. After network errors the
        // calls read 0, 1 and 2 and send three requests; the fourth call reads 3 and gives up.
        purchaseRetryCount.put(purchase, retryCount + 1);
        final String sign = purchase.getSignature();
        final String signData = purchase.getOriginalJson();
        List<PayThroughCargo> payThroughCargoList = CGDBInstance.getInstance().getThroughCargoByPurchaseToken(purchase.getPurchaseToken());
        PayThroughCargo payThroughCargo;
        // The server id comes from the record bound to the token, then the first record for the
        // sku, then the one from the latest buy.
        String severIdTmp = serverId;
        if (payThroughCargoList != null && payThroughCargoList.size() > 0) {
            payThroughCargo = payThroughCargoList.get(0);
            if (!TextUtils.isEmpty(payThroughCargo.getServer_id())) {
                severIdTmp = payThroughCargo.getServer_id();
            }
        } else {
            // 做兼容（如果sku_id存在，get第一条）
            payThroughCargoList = CGDBInstance.getInstance().getThroughCargoBySKU(purchase.getSku());
            if (payThroughCargoList != null && payThroughCargoList.size() > 0) {
                payThroughCargo = payThroughCargoList.get(0);
                if (!TextUtils.isEmpty(payThroughCargo.getServer_id())) {
                    severIdTmp = payThroughCargo.getServer_id();
                }
            }
        }
        reportPaymentStage("payment_verification_start", productId, throughCargo, "", clickId, clickType, requestId);
        LogUtil.terminal(LogUtil.LogType.e, null, TAG, "sendRequest throughcargo:" + throughCargo);
        // After three failed attempts the game gets FailedToConnectPaymentServer. The purchase
        // remains unconsumed, so a later check can try again from a count of zero.
        if (retryCount == 3) {
            // 已重试3次，放弃验证

            CGError e = CGError.FailedToConnectPaymentServer;
            e.setPaymentError(new CGError.PaymentError(purchase.getSku(), throughCargo));

            String errLog = String.format("Send request failed:%s ,current uid:%s", e.toJsonString(), user != null ? user.getUid() : "null");
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("sendRequest")
                    .eTag("payment-server-to-sdk-callback-buy")
                    .currentState("fail")
                    .errorCode(e.getErrCode())
                    .logs(errLog)
                    .build());
            purchaseRetryCount.remove(purchase);

            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            reportPaymentEvent("payment_buy_fail", productId, throughCargo, clickId, clickType, e, requestId);
            return;
        }

        String accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        // Uses the account id sent with the purchase when there is one, so a purchase is credited
        // to the user who made it even if another user is logged in now. Otherwise the current
        // user's uid is used.
        params.put("uid", TextUtils.isEmpty(accountId) ? ContextUtils.getCurrentUser().getUid() : accountId);

        params.put("product_id", productId);
        params.put("cg_request_id", requestId);
        params.put("signature", sign);
        params.put("signed_data", signData);
        if (!TextUtils.isEmpty(throughCargo)) {
            params.put("through_cargo", throughCargo);
        }
        if (!TextUtils.isEmpty(googlePublisher)) {
            params.put("google_publisher", googlePublisher);
        }

        if (!TextUtils.isEmpty(severIdTmp)) {
            params.put("appservid", severIdTmp);
        }
        params.put("service_name", "google-iab-request");
        if (skuDetailsMap.containsKey(productId)) {
            // For example, 990000 micros gives 0.99, sent as the text 0.99 together with the
            // detail's currency code.
            double price = Double.valueOf(Double.valueOf(skuDetailsMap.get(productId).getPriceAmountMicros()) / 1000000);
            String amount = String.valueOf(price);
            params.put("amount", amount);
            params.put("currency_code", skuDetailsMap.get(productId).getPriceCurrencyCode());
        }
        params.put("click_id", clickId);
        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("sendRequest")
                .eTag("payment-server-to-sdk-callback-buy")
                .logs("Buy sendRequest parameters = " + params.toString())
                .build());
        CGJsonRequest cgJsonRequest = new CGJsonRequest(serverUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The server's cg_request_id, when present, replaces the local UUID,
                            // so later stage events use the server's id.
                            if (response != null) {
                                JSONObject data = response.getJSONObject("data");
                                if (data != null) {
                                    String cg_request_id = data.getString("cg_request_id");
                                    if (!TextUtils.isEmpty(cg_request_id)) {
                                        requestId = data.getString("cg_request_id");
                                    }
                                }
                            }
                            int status = response.getInt("status");

                            // Only status 1 counts as verified. Any other status sends
                            // PURCHASEFAIL to the game with the whole response as the error extra,
                            // and the purchase is not consumed.
                            if (status == 1) {
                                JSONObject data = response.getJSONObject("data");
                                String traceLog = "Request sent, try to consume purchase" + data.toString();
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("sendRequest")
                                        .eTag("payment-server-to-sdk-callback-buy")
                                        .eventParams(params.toString())
                                        .currentState("success")
                                        .logs(traceLog)
                                        .build());
                                reportPaymentStage("payment_verification_success", productId, throughCargo, "", clickId, clickType, requestId);
                                if (needConsume) {
                                    consumePurchase(purchase, data, throughCargo);
                                }
                            } else {
                                CGError.PaymentError pe = new CGError.PaymentError(purchase.getSku(), throughCargo);
                                CGError e = CGError.UnsuccessfulPaymentResponsedata;
                                e.setPaymentError(pe);

                                if (response != null) {
                                    e.setExtra(response.toString());
                                }
                                reportPaymentEvent("payment_verification_fail", productId, throughCargo, clickId, clickType, e, requestId);
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.m)
                                        .methodName("sendRequest")
                                        .eTag("payment-server-to-sdk-callback-buy")
                                        .eventParams(params.toString())
                                        .currentState("fail")
                                        .errorCode(e.getErrCode())
                                        .logs(String.format("Google iab Failed to send request from dd payment server ,response:%s--sku:%s--orderid:%s---through_cargo:%s --- uid:%s", response != null ? response.toString() : "null", purchase.getSku(), purchase.getOrderId(), throughCargo, user != null ? user.getUid() : "null"))
                                        .build());

                                payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
                                reportPaymentEvent("payment_buy_fail", productId, throughCargo, clickId, clickType, e, requestId);
                            }


                        } catch (JSONException e) {
                            logger.logToTerminal(logger.setBuilder()
                                    .logType(CGLog.LogType.rum)
                                    .logLevel(CGLog.LogLevel.e)
                                    .methodName("sendRequest")
                                    .eTag("payment-server-to-sdk-callback-buy")
                                    .eventParams(params.toString())
                                    .currentState("fail")
                                    .logs("Send request failed, try to re-send")
                                    .build());
                            e.printStackTrace();
                            reportPaymentEvent("payment_verification_fail", productId, throughCargo, clickId, clickType, CGError.FailedToParsePaymentResponse,requestId);
                            // An answer that cannot be parsed is reported and the request is sent
                            // again through verifyPurchase.
                            verifyPurchase(purchase, needConsume);
                        } finally {
                            // Any response that reaches this listener, parsed or not, drops the
                            // attempt count, so the three-attempt limit applies to back-to-back
                            // network errors.
                            purchaseRetryCount.remove(purchase);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.m)
                        .methodName("sendRequest")
                        .eTag("payment-server-to-sdk-callback-buy")
                        .eventParams(params.toString())
                        .currentState("fail")
                        .logs("Send request failed, try to re-send\n,detail:" + error.getMessage())
                        .build());
                reportPaymentEvent("payment_verification_fail", productId, throughCargo, clickId, clickType, CGError.UnsuccessfulPaymentResponsedata,requestId);

                // Network failures send the request again; the count stored at the start of each
                // call stops this after three requests.
                verifyPurchase(purchase, needConsume);
            }


        });
        // The request carries an auth signature computed from the same parameter map that is sent.
        cgJsonRequest.setAuth(ContextUtils.makeSignatureV3(params));
        NetworkUtils.add(cgJsonRequest);
    }

    /**
     * 订单验证成功后，消耗或确认订单
     */
    private void consumePurchase(final Purchase purchase, final JSONObject data, final String throughCargo) {
        final String skuId = purchase.getSku();
        final String clickId = getSkuUuid(skuId);
        final CGPayment.PaymentClickType clickType = getClickType(clickId);
        // Without a ready client the purchase cannot be finished. The game gets PURCHASEFAIL, and
        // the purchase stays owned for a later check.
        if (billingClient == null || !billingClient.isReady()) {
            CGError.PaymentError paymentError = new CGError.PaymentError(purchase.getSku(), throughCargo);
            CGError e = CGError.GoogleBillingClientIsNull;
            e.setPaymentError(paymentError);
            String errLog = "consumePurchase failed:" + e.toJsonString();
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.d)
                    .methodName("consumePurchase")
                    .eTag("payment-system-to-sdk-callback-buy")
                    .currentState("fail")
                    .errorCode(e.getErrCode())
                    .logs(errLog)
                    .build());

            reportPaymentEvent("payment_consume_fail", skuId, throughCargo, clickId, clickType, e,requestId);
            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
            reportPaymentEvent("payment_buy_fail", skuId, throughCargo, clickId, clickType, e,requestId);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sku = purchase.getSku();
                SkuDetails skuDetails = skuDetailsMap.get(sku);
                // Ordinary in-app products are consumed. A non-consumable is consumed only when a
                // test entry for this user names it. Everything else, meaning subscriptions and
                // kept products, is acknowledged.
                if (skuDetails.getType().equals(BillingClient.SkuType.INAPP) && !isNonConsumeProduct(sku)) {
                    consumeInApp(purchase, data, throughCargo);
                } else if (isTestNonConsume(sku)) {//测试服中的不消耗商品
                    consumeInApp(purchase, data, throughCargo);
                } else {
                    consumeSubscription(purchase, data, throughCargo);
                }
            }
        }).start();
    }

    private void setInitObject(JSONObject eventJson) {
        this.initObject = eventJson;
    }

    private void consumeInApp(Purchase purchase, JSONObject data, String throughCargo) {
        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("consumeInApp")
                .eTag("payment-system-to-sdk-callback-buy")
                .eventParams(purchase.toString())
                .logs("consumeInApp:" + purchase.getSku())
                .build());
        final String sku = purchase.getSku();
        final String clickId = getSkuUuid(sku);
        final CGPayment.PaymentClickType clickType = getClickType(clickId);
        // 透传参数以订单及本地记录为准
        final String recordedThroughCargo = getThroughCargo(purchase);
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    String cacheUid = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                    reportPaymentStage("payment_consume_success", sku, recordedThroughCargo, "", clickId, clickType,requestId);
                    // The game gets PURCHASESUCCESS only when the purchase has no account id or
                    // its account id equals the logged-in uid. A purchase made by another account
                    // is consumed and logged without a callback to the game.
                    if (!TextUtils.isEmpty(cacheUid) && cacheUid.equals(ContextUtils.getCurrentUser().getUid())) {
                        payment.sendResultToDelegate(CGPayment.ResultType.PURCHASESUCCESS, sku, recordedThroughCargo);
                    } else if (TextUtils.isEmpty(cacheUid)) {
                        payment.sendResultToDelegate(CGPayment.ResultType.PURCHASESUCCESS, sku, recordedThroughCargo);
                    }
                    reportPaymentStage("payment_buy_success", sku, recordedThroughCargo, "", clickId, clickType,requestId);
                    try {
                        data.put("type", "googleiap");
                        SkuDetails skuDetails = skuDetailsMap.get(purchase.getSku());
                        data.put("title", skuDetails.getTitle());
                        data.put("product_type", skuDetails.getType());
                        CGSdk.logPayment(purchase.getSku(), purchase.getOrderId(), recordedThroughCargo, data, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (sendFacebookPurchase && skuDetailsMap.containsKey(purchase.getSku()) && shouldLogToFacebook(data)) {
                        logPurchaseToFacebook(sku);
                    }
                    // On success, the click id, both cached entries and the database record for
                    // this token are removed, so buy accepts the sku again.
                    clearSkuUuid(sku);
                    if (purchaseTokenMap != null && purchaseTokenMap.size() > 0) {
                        purchaseTokenMap.remove(purchaseToken);
                    }

                    if (purchaseMap != null && purchaseMap.size() > 0) {
                        purchaseMap.remove(sku);
                    }
                    CGDBInstance.getInstance().deletePayThroughCargoByToken(purchase.getPurchaseToken());
                } else {

                    // On failure the purchase stays owned, so the next check tries it again.
                    CGError.PaymentError paymentError = new CGError.PaymentError(lastProductId, recordedThroughCargo);

                    CGError e = CGError.GoogleBillingConsumeForInApp;
                    if (!TextUtils.isEmpty(debugMessage)) {
                        e.setExtra(String.format("consume fail,code:%d,msg:%s", responseCode, debugMessage));
                    } else {
                        e.setExtra(String.format("consume fail,code:%d,msg:%s", responseCode, ""));
                    }
                    e.setPaymentError(paymentError);
                    reportPaymentEvent("payment_consume_fail", sku, recordedThroughCargo, clickId, clickType, e,requestId);
                    payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
                    reportPaymentEvent("payment_buy_fail", sku, recordedThroughCargo, clickId, clickType, e,requestId);
                    logGooglePayError(responseCode);
                    JSONObject errJson = new JSONObject();
                    try {
                        errJson.put("error_original", "google");
                        errJson.put("errorMessage", e.toJsonString());
                        errJson.put("type", "googleiap");
                        errJson.put("through_cargo", recordedThroughCargo);
                        CGSdk.logPayment(lastProductId,
                                "",
                                recordedThroughCargo,
                                null, errJson);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    private void consumeSubscription(Purchase purchase, JSONObject data, String throughCargo) {

        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("consumeSubscription")
                .eTag("payment-system-to-sdk-callback-buy")
                .eventParams(purchase.toString())
                .logs("consumeSubscription:" + purchase.getSku())
                .build());
        final String sku = purchase.getSku();
        final String clickId = getSkuUuid(sku);
        final CGPayment.PaymentClickType clickType = getClickType(clickId);
        final String purchaseToken = purchase.getPurchaseToken();


        // Only a purchase in state 1 that is not yet acknowledged is acknowledged. For anything
        // else this method returns without reporting to the game or RUM.
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        reportPaymentStage("payment_consume_success", sku, throughCargo, "", clickId, clickType,requestId);
                        // Unlike consumeInApp, success is reported without comparing account ids,
                        // and the database record for the token is left in place.
                        payment.sendResultToDelegate(CGPayment.ResultType.PURCHASESUCCESS, sku, throughCargo);
                        reportPaymentStage("payment_buy_success", sku, throughCargo, "", clickId, clickType,requestId);
                        try {
                            data.put("type", "googleiap");
                            SkuDetails skuDetails = skuDetailsMap.get(purchase.getSku());
                            data.put("title", skuDetails.getTitle());
                            data.put("product_type", skuDetails.getType());
                            CGSdk.logPayment(purchase.getSku(), purchase.getOrderId(), throughCargo, data, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (sendFacebookPurchase && skuDetailsMap.containsKey(purchase.getSku())) {
                            if (shouldLogToFacebook(data)) {
                                logPurchaseToFacebook(sku);
                            } else {
                                logger.logToTerminal(logger.setBuilder()
                                        .logType(CGLog.LogType.rum)
                                        .logLevel(CGLog.LogLevel.d)
                                        .methodName("consumeSubscription")
                                        .eTag("payment-system-to-sdk-callback-buy")
                                        .eventParams(purchase.toString())
                                        .logs(String.format("facebook LogPurchase not send sku:%s", sku))
                                        .build());
                            }
                        }
                        // Clearing the click id and both cached entries lets buy accept this sku
                        // again.
                        clearSkuUuid(sku);
                        if (purchaseTokenMap != null && purchaseTokenMap.size() > 0) {
                            purchaseTokenMap.remove(purchaseToken);
                        }
                        if (purchaseMap != null && purchaseMap.size() > 0) {
                            purchaseMap.remove(sku);
                        }

                    } else {
                        CGError e = CGError.GoogleBillingConsumeForSub;
                        if (!TextUtils.isEmpty(debugMessage)) {
                            e.setExtra(String.format("consume fail,code:%d,msg:%s", responseCode, debugMessage));
                        } else {
                            e.setExtra(String.format("consume fail,code:%d,msg:%s", responseCode, ""));
                        }
                        e.setPaymentError(new CGError.PaymentError(purchase.getSku(), throughCargo));
                        reportPaymentEvent("payment_consume_fail", sku, throughCargo, clickId, clickType, e,requestId);
                        payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
                        reportPaymentEvent("payment_buy_fail", sku, throughCargo, clickId, clickType, e,requestId);
                        logGooglePayError(responseCode);
                        JSONObject errJson = new JSONObject();
                        try {
                            errJson.put("error_original", "google");
                            errJson.put("errorMessage", e.toJsonString());
                            errJson.put("type", "googleiap");
                            errJson.put("throughCargo", throughCargo);
                            CGSdk.logPayment(lastProductId,
                                    "",
                                    throughCargo,
                                    null, errJson);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * 是否向facebook发送购买日志：非测试订单都发送，测试订单只对白名单用户发送
     */
    private boolean shouldLogToFacebook(JSONObject data) {
        // Orders without is_test, or with a value other than 1, are always forwarded. An is_test
        // value that is not a number is printed and treated as a normal order.
        boolean isTestOrder = false;
        if (data.has("is_test")) {
            try {
                isTestOrder = data.getInt("is_test") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!isTestOrder) {
            return true;
        }
        UserInfo user = ContextUtils.getCurrentUser();
        String uid = "";
        if (user != null) {
            uid = user.getUid();
        }
        if (this.facebookWhiteList == null) {
            return false;
        } else {
            // The uid is searched with its quotes. With a white list of ["1001","1002"], uid 1001
            // matches "1001". Uid 100 does not match, because "100" with its quotes does not
            // appear in the text. A missing user searches for "", which matches only a list
            // holding an empty id.
            if (facebookWhiteList.contains(String.format("\"%s\"", uid))) {
                String nlog = String.format("facebook LogPurchase send in the test list uid:%s", uid);
                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.d)
                        .methodName("isSendFbPurchaseLog")
                        .eTag("payment-system-to-sdk-callback-buy")
                        .eventParams(data.toString())
                        .logs(nlog)
                        .build());
                return true;
            } else {
                return false;
            }
        }
    }


    @Override
    public void onResume() {
        // Each resume runs the pending checks for both types before the base class handles the
        // resume. This is one of the paths by which a purchase recorded by onPurchasesUpdated gets
        // verified and delivered.
        tryCompleteUnFinishPayWithHands();
        super.onResume();
    }

    /**
     * Makes and stores a click id under the sku only while purchaseMap exists and lacks that sku.
     * Otherwise it returns an empty string, which getClickType reports as unknown.
     */
    private String getOrCreateSkuUuid(String skuid) {
        if (purchaseMap != null && !purchaseMap.containsKey(skuid)) {
            String uuid = DeviceUtils.createUuid();
            LocalStorageUtils.save(ContextUtils.getCurrentActivity(), skuid, uuid);
            return uuid;
        }
        return "";
    }

    /**
     * Clears the stored click id for a sku after a cancel, a failure or a delivery, so the next
     * buy starts with a new id.
     */
    private void clearSkuUuid(String sku) {
        if (sku != null) {
            LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), sku);
        }
    }

    @Override
    public void onUserLogin(String _obfuscatedAccountId) {
        // An empty id is ignored and the previous account id stays in use for later billing flows.
        if (!TextUtils.isEmpty(_obfuscatedAccountId)) {
            this.obfuscatedAccountId = _obfuscatedAccountId;
        }
    }

    /**
     * An empty string means no click is stored for this sku.
     */
    private String getSkuUuid(String id) {
        return LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), id, "");
    }

    private void connectGoogleService() {

        // The client can be missing when onDestroy dropped it, so it is built again from the
        // current activity.
        if (billingClient == null) {
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("connectedGoogleService")
                    .eTag("payment-system-callback-init")
                    .eventParams(productIds.toString())
                    .currentState("fail")
                    .logs("[diandian error] google iab reconnect billingClient")
                    .build());
            billingClient = BillingClient.newBuilder(ContextUtils.getCurrentActivity())
                    .setListener(this).enablePendingPurchases().build();
            if (billingClient == null) {
                payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.InitGoogleIabFailed);
                JSONObject initFailJson = buildErrorJson(initObject, CGError.InitGoogleIabFailed.getErrCode(), CGError.InitGoogleIabFailed.toJsonString());
                sendRumEvent(initFailJson.toString());
                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("connectedGoogleService")
                        .eTag("payment-system-callback-init")
                        .eventParams(productIds.toString())
                        .currentState("fail")
                        .errorCode(CGError.InitGoogleIabFailed.getErrCode())
                        .logs("[diandian error] google iab connect error:billingClient is null")
                        .build());
                return;
            }
        }

        // A client that is already connected skips startConnection and goes straight to the
        // product queries.
        if (billingClient.isReady()) {
            JSONObject initSuccessJson = initPaymentJson("platform_initialize_success");
            try {
                initSuccessJson.put("created", System.currentTimeMillis());
                initSuccessJson.put("product_ids", productIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRumEvent(initSuccessJson.toString());
            queryProductDetailsAndInit();
        } else {
            try {
                // startConnection runs on a new thread; its result arrives at
                // billingStateListener, which continues initialization.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        billingClient.startConnection(billingStateListener);
                    }
                }).start();
            } catch (Exception e) {
                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("connectedGoogleService")
                        .eTag("payment-system-callback-init")
                        .eventParams(productIds.toString())
                        .currentState("fail")
                        .errorCode(CGError.GoogleIabConnectionFailed.getErrCode())
                        .logs("[diandian error] google iab connect error:" + e.getMessage())
                        .build());

                JSONObject initFailJson = buildErrorJson(initObject, CGError.GoogleIabConnectionFailed.getErrCode(), CGError.GoogleIabConnectionFailed.toJsonString());
                sendRumEvent(initFailJson.toString());
                payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, CGError.GoogleIabConnectionFailed);
            }
        }
    }

    /**
     * 根据缓存的点击id判断触发方式：无缓存为unknown，有缓存为normal
     */
    private CGPayment.PaymentClickType getClickType(String clickId) {
        // A purchase with no stored click id was not started by a tap in this install, such as one
        // found at startup.
        if (TextUtils.isEmpty(clickId)) {
            return CGPayment.PaymentClickType.unknown;
        }
        return CGPayment.PaymentClickType.normal;
    }

    /**
     * billingClient ready判断，请求商品列表
     */
    private void queryProductDetailsAndInit() {
        // The failure template used from here on carries payment_initialize_fail, replacing the
        // platform template set in startHelper.
        JSONObject initFailJson = initPaymentJson("payment_initialize_fail");
        setInitObject(initFailJson);
        // An empty list fails here too, not only a null one as in startHelper.
        if (productIds == null || productIds.size() <= 0) {
            CGError e = CGError.GoogleBillingProductListIsNullFormGame;
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("requestSKUDetails")
                    .eTag("payment-system-to-sdk-callback-buy")
                    .currentState("fail")
                    .errorCode(e.getErrCode())
                    .logs(e.toJsonString())
                    .build());
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
            initFailJson = buildErrorJson(initFailJson, e.getErrCode(), e.toJsonString());
            sendRumEvent(initFailJson.toString());
            return;
        } else {
            if (billingClient == null || !billingClient.isReady()) {
                CGError e = CGError.GoogleBillingClientIsNull;
                logger.logToTerminal(logger.setBuilder()
                        .logType(CGLog.LogType.rum)
                        .logLevel(CGLog.LogLevel.e)
                        .methodName("requestSKUDetails")
                        .eTag("payment-system-to-sdk-callback-buy")
                        .eventParams(productIds.toString())
                        .currentState("fail")
                        .errorCode(e.getErrCode())
                        .logs(e.toJsonString())
                        .build());
                payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
                initFailJson = buildErrorJson(initFailJson, e.getErrCode(), e.toJsonString());
                sendRumEvent(initFailJson.toString());
                return;
            }
            // 初始化请求商品详细资料，分成inapp和subs分别发送请求(并处理响应).
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The array is reset before both requests, so one initialization never sends
                    // details left from an earlier one.
                    skuDetailsJson = new JSONArray();
                    requestSkuDetails(productIds, BillingClient.SkuType.INAPP);
                    requestSkuDetails(productIds, BillingClient.SkuType.SUBS);
                }
            }).start();
        }
    }

    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {

            // Reported to the game as an initialization failure.
            CGError e = CGError.GoogleBillingServiceDisConnect;
            payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
            JSONObject initFailJson = buildErrorJson(initObject, e.getErrCode(), e.toJsonString());
            sendRumEvent(initFailJson.toString());
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("onBillingServiceDisconnected")
                    .eTag("payment-system-callback-init")
                    .currentState("fail")
                    .errorCode(e.getErrCode())
                    .logs(e.toJsonString())
                    .build());
        }

        @Override
        public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK) {

                JSONObject initSuccessJson = initPaymentJson("platform_initialize_success");
                try {
                    initSuccessJson.put("created", System.currentTimeMillis());
                    initSuccessJson.put("product_ids", productIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendRumEvent(initSuccessJson.toString());
                // setupFinished becomes true only here, after the detail requests start; buy needs
                // it, together with a filled details map.
                queryProductDetailsAndInit();
                setupFinished = true;

            } else {

                Activity activity = ContextUtils.getCurrentActivity();
                // Error reports for a failed setup run on the UI thread of the current activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String format = String.format("google service connection failed:%s (%d)", billingResult.getDebugMessage(), responseCode);
                        // Codes without a case keep the new error built from the debug message and
                        // code; listed codes map to fixed errors, and all carry the message as
                        // extra.
                        CGError e = CGError.createNewError(format);
                        switch (responseCode) {
                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                e = CGError.GoogleBillingUnavailableOnDevice;
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                e = CGError.GoogleBillingServiceDisConnect;
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                e = CGError.GoogleServiceUnavailableToPurchase;
                                break;
                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                e = CGError.GoogleBillingServiceTimeOut;
                                break;
                        }
                        e.setExtra(format);
                        logGooglePayError(responseCode);
                        logger.logToTerminal(logger.setBuilder()
                                .logType(CGLog.LogType.rum)
                                .logLevel(CGLog.LogLevel.m)
                                .methodName("onBillingSetupFinished")
                                .eTag("payment-system-callback-init")
                                .eventParams(productIds.toString())
                                .currentState("fail")
                                .errorCode(e.getErrCode())
                                .logs(e.toJsonString())
                                .build());
                        payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
                        JSONObject eventJson = buildErrorJson(initObject, e.getErrCode(), e.toJsonString());
                        sendRumEvent(eventJson.toString());

                    }
                });
            }
        }
    };

    private Purchase getPurchase(String skuId) {
        // Only entries filled by the most recent refresh, callback or check are seen; an empty or
        // missing map gives null.
        if (purchaseMap != null && purchaseMap.containsKey(skuId)) {
            return purchaseMap.get(skuId);
        }
        return null;
    }

    private void onDeliverChecked() {
        // Only counts while a delivery is expected. With a non-consumable list two checks are
        // expected, for example SUBS then INAPP, so the flag clears on the second. Without one the
        // first check clears it.
        if (!deliverFlag) {
            return;
        }
        if (nonConsumeProductIds != null && nonConsumeProductIds.size() >= 0) {
            if (deliverCounter.incrementAndGet() >= 2) {
                deliverFlag = false;
                deliverCounter.getAndSet(0);
            }
        } else {
            deliverFlag = false;
        }

    }

    private void refreshPurchases() {
        // Rebuilt from scratch, so purchases consumed elsewhere no longer block buy.
        if (purchaseMap == null) {
            purchaseMap = new HashMap<>();
        } else {
            purchaseMap.clear();
        }
        String[] types = new String[]{
                BillingClient.SkuType.INAPP,
                BillingClient.SkuType.SUBS
        };
        for (String type : types) {
            // Needs a built billingClient and blocks the calling thread while it queries each
            // type.
            List<Purchase> purchases = billingClient.queryPurchases(type).getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    purchaseMap.put(purchase.getSku(), purchase);
                }
            }
        }
    }

    private boolean isNonConsumeProduct(String sku) {
        // An exact match of the sku against the configured list; a null or empty list makes every
        // product consumable.
        if (nonConsumeProductIds != null && nonConsumeProductIds.size() > 0) {
            for (String id : nonConsumeProductIds) {
                if (id.equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static CGGoogleiabHelper getInstance() {
        return instance;
    }

    private boolean isTestNonConsume(String sku) {
        // A test entry must hold a uid, an equals sign and a sku. For example, 1001=gem_pack makes
        // gem_pack consumable for user 1001 even when it is on the non-consumable list. This reads
        // the current user, so a user must be logged in.
        if (testNonConsumeList != null && testNonConsumeList.size() > 0) {
            String uid = ContextUtils.getCurrentUser().getUid();
            for (String usersku : testNonConsumeList) {
                String tmpArrays[] = usersku.split("=");
                if (tmpArrays[0].equals(uid) && tmpArrays[1].equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void sendRumEvent(String logs) {
        // Every payment event goes to the RUM payment channel as a JSON string.
        CGRum.getInstance().sendEventAction(logs, RumChannel.Payment);
    }

    private void logPurchaseToFacebook(String skuId) {

        // The amount is the detail price in micros divided by 1000000.0, for example 4990000 gives
        // 4.99, and the currency code comes from the same detail.
        double price = skuDetailsMap.get(skuId).getPriceAmountMicros() / 1000000.0;
        String amount = String.valueOf(price);
        String currencyCode = skuDetailsMap.get(skuId).getPriceCurrencyCode();
        try {
            // Called by reflection, so a build without the Facebook helper only logs the failure
            // instead of failing the purchase.
            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.social.facebook.CGFacebookHelper", "logPurchase",
                    new Class[]{String.class, String.class, HashMap.class}, new Object[]{amount, currencyCode, new HashMap()});
        } catch (Exception e) {
            logger.logToTerminal(logger.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.e)
                    .methodName("sendPurchaseLogToFacebook")
                    .eTag("payment-sdk-to-game-callback-buy")
                    .eventParams(skuId)
                    .currentState("fail")
                    .logs(String.format("CGFacebookHelper module not support(%s)", e.fillInStackTrace()))
                    .build());

        }
    }

}
