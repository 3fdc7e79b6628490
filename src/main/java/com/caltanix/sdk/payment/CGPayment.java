/*
 * Singleton payment manager that reads a list of adapter names from its config, loads one helper
 * per name by reflection, initializes each with its own config section and keeps it in a map keyed
 * by the lowercase name. Destroy, activity-result, login, logout, pause and resume calls are
 * passed on to every helper in that map. Helpers report outcomes through sendResultToDelegate,
 * which logs each result and forwards it to the one Delegate the game sets; that delegate must be
 * set before any result is sent, or the call throws.
 */
package com.caltanix.sdk.payment;

import android.content.Intent;
import android.text.TextUtils;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.rum.CGRum;
import com.caltanix.sdk.rum.RumChannel;
import com.caltanix.sdk.rum.events.RumEventModel;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CGPayment is a single instance class, payment manager. Base on adapter mode.
 * access getInstance() to get instance
 */
public class CGPayment extends BaseModule {
    private static final String LOG_TAG = "CGPayment";
    /**
     * Formats to "4.0.14.0.0" and is used only in the start-up log line.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.0.14.0", 0);

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final CGPayment instance = new CGPayment();
    //日志工具
    private static CGLogUtil mLogUtil = new CGLogUtil("Payment", LOG_TAG);
    private static RumEventModel rumEventModel = new RumEventModel();

    public static CGPayment getInstance() {
        return instance;
    }

    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public Delegate getDelegate() {
        return delegate;
    }

    /**
     * Filled only by initialize; a name listed twice is initialized twice and the later helper
     * replaces the earlier entry.
     */
    private Map<String, BasePaymentHelper> paymentHelpers = new HashMap<>();

    private CGPayment() {
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        try {
            mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs(String.format("Module:%s,Version:%s", LOG_TAG,SUB_MODULE_VERSION))
                    .build());

            String helperName;

            // A missing "adapters" array throws here; the catch below swallows it, so
            // moduleInitialized stays false and no helper is loaded.
            JSONArray helperArray = config.getJSONArray("adapters");
            int i = 0;

            while (i < helperArray.length()) {

                // The config section is looked up under the lowercased name, so "Demo" in the
                // adapter list needs a "demo" section.
                helperName = helperArray.getString(i).toLowerCase();
                i++;

                // An adapter with no config section is skipped with a log line, not treated as an
                // error.
                if (config.has(helperName)) {

                    JSONObject helperConfig = config.getJSONObject(helperName);
                    // If loading or initializing a helper throws, the loop stops: helpers already
                    // stored stay in the map, later ones are never loaded, and moduleInitialized
                    // is not set.
                    BasePaymentHelper helper = getHelper(helperName);
                    helper.initialize(helperConfig);

                    // Stored only after its initialize returned normally.
                    paymentHelpers.put(helperName, helper);

                } else {
                    LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Payment adapter config error, please check !!!");
                }
            }

            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Enabled helpers: " + paymentHelpers.keySet());

            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the class name as package plus name, then "CG", the name with its first letter
     * upper-cased, and "Helper"; "demo" gives com.caltanix.sdk.payment.demo.CGDemoHelper. An empty
     * name throws StringIndexOutOfBoundsException at charAt(0), and a class whose getInstance
     * returns something else fails the cast; initialize catches both.
     */
    private BasePaymentHelper getHelper(String helperName)
            throws ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException {

        // Lowercased again so the package segment is lowercase even if a caller passes mixed case.
        helperName = helperName.toLowerCase();

        // helper class is resolved by name, e.g. com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper
        BasePaymentHelper helper = (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(
                String.format("com.caltanix.sdk.payment.%s.CG%c%sHelper",
                        helperName,
                        Character.toUpperCase(helperName.charAt(0)),
                        helperName.substring(1)
                ),
                "getInstance",
                null
        );

        return helper;
    }

    @Override
    public void onDestroy() {
        // HashMap iteration order is unspecified, so helpers must not depend on being called in
        // any order relative to each other.
        for (String helperName : paymentHelpers.keySet()) {
            paymentHelpers.get(helperName).onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String helperName : paymentHelpers.keySet()) {
            paymentHelpers.get(helperName).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String helperName : paymentHelpers.keySet()) {
            paymentHelpers.get(helperName).onUserLogin(userId);
        }
    }

    @Override
    public void onUserLogout() {
        for (String helperName : paymentHelpers.keySet()) {
            paymentHelpers.get(helperName).onUserLogout();
        }
    }
    @Override
    public void onPause() {
        for (String helperName : paymentHelpers.keySet()) {
            paymentHelpers.get(helperName).onPause();
        }
    }

    @Override
    public void onResume() {
        for (String helperName : paymentHelpers.keySet()) {
            paymentHelpers.get(helperName).onResume();
        }
    }

    @Override
    public void netWorkConnection(boolean hasNetwork) {
        // The base class handles the network change first; this override only adds a log line.
        super.netWorkConnection(hasNetwork);
        LogUtil.terminal(LogUtil.LogType.d,null, "network_change", "onNetWorkConnect-payment:" + hasNetwork);
    }

    public enum PaymentClickType {
        normal, duplicate, purchased, error, unknown
    }

    public void sendEvent(String event) {
            // Null or empty event names are dropped without sending anything.
            if (!TextUtils.isEmpty(event)) {
                CGRum.getInstance().sendEventAction(event, RumChannel.Payment);
            }
    }


    private JSONObject buildErrorJson(JSONObject params, int error_code, String error_msg) {
        if (rumEventModel == null) {
            return new JSONObject();
        }
        // Builds the RUM error payload from the request params plus code and message; an empty
        // object is returned when no model exists.
        return rumEventModel.buildPaymentErrors(params, error_code, error_msg);
    }


    public interface Delegate {

        void onInitializeSuccess(JSONArray result);

        void onInitializeError(CGError error);

        void onPurchaseSuccess(String sku, String throughCargo);

        void onPurchaseError(CGError error);

        void onCheckOnGoingSubScriptOrder(JSONArray orderList);
    }

    @Override
    public boolean isUserLoginRequired() {
        // Tells the module framework that payment needs a logged-in user.
        return true;
    }

    public enum ResultType {
        //initialize success
        PAYINITSUCCESS,
        //initError(CGError error)
        PAYINITFAIL,
        //payment success call
        PURCHASESUCCESS,
        //payment fail call
        PURCHASEFAIL,
        //check current have oncomplete subscript order list ?
        CHECKSUBSCRIPTORDERLIST,
        CDKEYEXCHANGESUCCESS,

        CDKEYEXCHANGEFAIL
    }


    /**
     *
     * @param resultType 传入返回类型
     * @param param 回调返回结果值
     */
    public void sendResultToDelegate(ResultType resultType, Object... param) {
        // Every result type needs a delegate, so a missing one is logged and then raised as
        // IllegalArgumentException to the helper that sent the result.
        if (delegate == null) {
            mLogUtil.logToTerminal(mLogUtil.setBuilder()
                    .logType(CGLog.LogType.rum)
                    .logLevel(CGLog.LogLevel.m)
                    .methodName("startHelper")
                    .eTag("payment-call-init")
                    .logs("please call buy function before，set delegate by CGPayment.getInstance().setDelegate(this); ")
                    .build());
            throw new IllegalArgumentException("please call buy function before，set delegate by CGPayment.getInstance().setDelegate(this);");
        }

        // Each case reads its arguments by position: PAYINITSUCCESS and CHECKSUBSCRIPTORDERLIST
        // need a JSONArray at 0, the two failure cases a CGError at 0, and PURCHASESUCCESS needs
        // two arguments, sku then cargo. The CDKEY result types have no case and do nothing here.
        switch (resultType) {
            case PAYINITSUCCESS:
                JSONArray skuDetails = (JSONArray) param[0];
                String initSuccessLog = "payment onInitializeSuccess:" + skuDetails.toString();
                // The last argument is 1 for success results and 0 for failures.
                VerificationUtils.FunctionSendToPc("result", initSuccessLog, 1);
                delegate.onInitializeSuccess(skuDetails);
                break;
            case PAYINITFAIL:
                String initErrorLog = "payment onInitializeError:" + ((CGError) param[0]).toJsonString();
                VerificationUtils.FunctionSendToPc("result", initErrorLog, 0);
                delegate.onInitializeError((CGError) param[0]);
                break;
            case PURCHASESUCCESS:
                // String.valueOf turns a null sku into the text "null".
                String sku = String.valueOf(param[0]);
                String throughCargo = null;
                // A null cargo is passed to the delegate as null rather than as the text "null".
                if (param[1] != null) {
                    throughCargo = String.valueOf(param[1]);
                }
                String purchaseSuccessLog = String.format("payment onPurchaseSuccess productId:%s,through carog:%s", sku, throughCargo);
                VerificationUtils.FunctionSendToPc("result", purchaseSuccessLog, 1);
                delegate.onPurchaseSuccess(sku, throughCargo);
                break;
            case PURCHASEFAIL:
                String purchaseErrorLog = "payment onPurchaseError:" + ((CGError) param[0]).toJsonString();
                VerificationUtils.FunctionSendToPc("result", purchaseErrorLog, 0);
                delegate.onPurchaseError((CGError) param[0]);
                break;
            case CHECKSUBSCRIPTORDERLIST:
                String orderListLog = "payment onCheckOnGoingSubScriptOrder:" + ((JSONArray) param[0]).toString();
                VerificationUtils.FunctionSendToPc("result", orderListLog, 1);
                delegate.onCheckOnGoingSubScriptOrder((JSONArray) param[0]);
                break;
        }
    }

}
