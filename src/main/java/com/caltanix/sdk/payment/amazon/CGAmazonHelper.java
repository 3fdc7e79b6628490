package com.caltanix.sdk.payment.amazon;

import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.AmazonIapBean;
import com.caltanix.sdk.internal.CGJsonRequest;
import com.caltanix.sdk.payment.BasePaymentHelper;
import com.caltanix.sdk.payment.CGPayment;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.NetworkUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon Appstore in-app purchasing: products, purchases and the payment server's verification of their receipts.
 */
public class CGAmazonHelper extends BasePaymentHelper implements PurchasingListener {
    private static final String TAG = CGAmazonHelper.class.getSimpleName();
    private static final String VERSION = String.format("%s.%s", "4.0.14.0", 0);
    private static CGLogUtil logger = new CGLogUtil("payment", TAG);

    private static final CGAmazonHelper instance = new CGAmazonHelper();

    private final CGPayment payment = CGPayment.getInstance();
    private String appId;
    private String serverUrl;
    private List<String> productIds;
    // products the Appstore answered for the game's product ids
    private Map<String, Product> productMap;

    public static CGAmazonHelper getInstance() {
        return instance;
    }

    /**
     * reads the amazon config: payment_app_id, payment_server_url (payment_server_url_backup when unreachable)
     *
     * @param config amazon config
     */
    @Override
    public synchronized void initialize(JSONObject config) throws Exception {
        logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", TAG, VERSION)).build());

        appId = config.getString("payment_app_id");
        serverUrl = config.getString("payment_server_url");
        if (!TextUtils.isEmpty(RuntimeConstantsUtils.getConfigEndpointBackup()) && config.has("payment_server_url_backup")) {
            final String fallbackUrl = config.getString("payment_server_url_backup");
            SystemUtil.ping(new SystemUtil.pingCallBack() {
                @Override
                public void connect(boolean isConnect) {
                    if (!isConnect) {
                        serverUrl = fallbackUrl;
                    }
                }
            }, serverUrl.split("/")[2]);
        }
        helperInitialized = true;
    }

    /**
     * starts the helper: the Amazon user first, then the details of the products
     *
     * @param productIds the game's product ids
     */
    public void startHelper(List<String> productIds) {
        if (!helperInitialized) {
            initFail(CGError.InitAmazonIABFailed);
            return;
        }
        this.productIds = productIds;
        PurchasingService.registerListener(ContextUtils.getCurrentActivity(), this);
        PurchasingService.getUserData();
    }

    @Override
    public boolean canMakePurchases() {
        return productMap != null;
    }

    public void buy(String productId, String throughCargo) {
        this.buy(productId, null, throughCargo);
    }

    /**
     * buys a product
     *
     * @param productId    product id
     * @param serverId     game server id
     * @param throughCargo through cargo
     */
    public void buy(String productId, String serverId, String throughCargo) {
        CGError e = null;
        if (productMap == null || productMap.isEmpty()) {
            e = CGError.AmazonIABRequestSKUDetailListIsNull;
        } else if (!productMap.containsKey(productId)) {
            e = CGError.AmazonIABServiceBuyingInvalidSku;
        }
        if (e != null) {
            e.setPaymentError(new CGError.PaymentError(productId, throughCargo));
            purchaseFail("buy", e);
            return;
        }
        AmazonIapBean bean = new AmazonIapBean();
        bean.setRequestId(PurchasingService.purchase(productId).toString());
        bean.setSku(productId);
        bean.setServerId(serverId);
        bean.setThroughCargo(throughCargo);
        bean.setUid(ContextUtils.getCurrentUser().getUid());
        CGDBInstance.getInstance().addPayAmazonInfo(bean);
    }

    /**
     * asks the Appstore for the receipts not fulfilled yet, and delivers them
     */
    public void tryCompleteUnFinishPayWithHands() {
        PurchasingService.getPurchaseUpdates(false);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                PurchasingService.getProductData(new HashSet<>(productIds));
                break;
            case NOT_SUPPORTED:
                initFail(CGError.AmazonIABServiceUnSupportOnDevice);
                break;
            default:
                initFail(CGError.AmazonIABServiceGetUserDateFail);
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                productMap = response.getProductData();
                JSONArray products = new JSONArray();
                try {
                    for (Product product : productMap.values()) {
                        products.put(product.toJSON());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                payment.sendResultToDelegate(CGPayment.ResultType.PAYINITSUCCESS, products);
                break;
            case NOT_SUPPORTED:
                initFail(CGError.AmazonIABServiceUnSupportOnDevice);
                break;
            default:
                initFail(CGError.AmazonIABServiceGetProductDetailFail);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        String requestId = response.getRequestId().toString();
        List<AmazonIapBean> beans = CGDBInstance.getInstance().getAmazonInfoByRequestId(requestId);
        AmazonIapBean bean = beans != null && beans.size() > 0 ? beans.get(0) : new AmazonIapBean();
        CGError e;
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                deliver(bean, requestId, response.getReceipt(), response.getUserData());
                return;
            case ALREADY_PURCHASED:
                e = CGError.AmazonIABServiceAlreadyPurchased;
                break;
            case INVALID_SKU:
                e = CGError.AmazonIABServiceBuyingInvalidSku;
                break;
            case NOT_SUPPORTED:
                e = CGError.AmazonIABServiceUnSupportOnDevice;
                break;
            default:
                e = CGError.AmazonIABServicePurchasedFail;
        }
        CGDBInstance.getInstance().deleteAmazonInfoByRequestId(requestId);
        e.setPaymentError(new CGError.PaymentError(bean.getSku(), bean.getThroughCargo()));
        purchaseFail("onPurchaseResponse", e);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.e)
                    .logs("getPurchaseUpdates failed:" + response.getRequestStatus()).build());
            return;
        }
        for (Receipt receipt : response.getReceipts()) {
            // the record of the purchase that made this receipt, else a new record named after the receipt
            AmazonIapBean bean = null;
            List<AmazonIapBean> beans = CGDBInstance.getInstance().getPayAmazonInfoBySKU(receipt.getSku());
            if (beans != null) {
                for (AmazonIapBean item : beans) {
                    if (bean == null && (TextUtils.isEmpty(item.getReceiptId()) || receipt.getReceiptId().equals(item.getReceiptId()))) {
                        bean = item;
                    }
                }
            }
            if (bean == null) {
                bean = new AmazonIapBean();
            }
            deliver(bean, TextUtils.isEmpty(bean.getRequestId()) ? receipt.getReceiptId() : bean.getRequestId(), receipt, response.getUserData());
        }
    }

    private void deliver(AmazonIapBean bean, String requestId, Receipt receipt, UserData user) {
        bean.setRequestId(requestId);
        bean.setSku(receipt.getSku());
        bean.setReceiptId(receipt.getReceiptId());
        bean.setAmazonUserId(user.getUserId());
        bean.setMarketplace(user.getMarketplace());
        if (TextUtils.isEmpty(bean.getUid())) {
            bean.setUid(ContextUtils.getCurrentUser().getUid());
        }
        CGDBInstance.getInstance().addPayAmazonInfo(bean);
        verifyReceipt(bean);
    }

    /**
     * the payment server checks the receipt; then the receipt is fulfilled and the game gets the product
     */
    private void verifyReceipt(final AmazonIapBean bean) {
        final String sku = bean.getSku();
        final Product product = productMap != null ? productMap.get(sku) : null;
        final HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("uid", bean.getUid());
        params.put("product_id", sku);
        params.put("cg_request_id", DeviceUtils.createUuid());
        params.put("receipt_id", bean.getReceiptId());
        params.put("amazon_user_id", bean.getAmazonUserId());
        params.put("marketplace", bean.getMarketplace());
        params.put("service_name", "amazon-iap-request");
        if (!TextUtils.isEmpty(bean.getThroughCargo())) {
            params.put("through_cargo", bean.getThroughCargo());
        }
        if (!TextUtils.isEmpty(bean.getServerId())) {
            params.put("appservid", bean.getServerId());
        }
        if (product != null) {
            params.put("amount", product.getPrice());
        }
        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.d)
                .methodName("verifyReceipt")
                .eTag("payment-server-to-sdk-callback-buy")
                .logs("Buy sendRequest parameters = " + params.toString())
                .build());
        CGJsonRequest request = new CGJsonRequest(serverUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (response.optInt("status") == 1 && data != null) {
                            PurchasingService.notifyFulfillment(bean.getReceiptId(), FulfillmentResult.FULFILLED);
                            CGDBInstance.getInstance().deleteAmazonInfoByRequestId(bean.getRequestId());
                            payment.sendResultToDelegate(CGPayment.ResultType.PURCHASESUCCESS, sku, bean.getThroughCargo());
                            try {
                                data.put("type", "amazoniap");
                                data.put("title", product != null ? product.getTitle() : "");
                                data.put("product_type", product != null ? product.getProductType().toString() : "");
                                CGSdk.logPayment(sku, bean.getReceiptId(), bean.getThroughCargo(), data, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CGError e = CGError.AmazonIABCheckFromPaymentServerFail;
                            e.setExtra(response.toString());
                            e.setPaymentError(new CGError.PaymentError(sku, bean.getThroughCargo()));
                            purchaseFail("verifyReceipt", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CGError e = CGError.FailedToConnectPaymentServer;
                e.setExtra(error.getMessage());
                e.setPaymentError(new CGError.PaymentError(sku, bean.getThroughCargo()));
                purchaseFail("verifyReceipt", e);
            }
        });
        request.setAuth(ContextUtils.makeSignatureV3(params));
        NetworkUtils.add(request);
    }

    private void initFail(CGError e) {
        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .methodName("startHelper")
                .eTag("payment-system-callback-init")
                .currentState("fail")
                .errorCode(e.getErrCode())
                .logs(e.toJsonString())
                .build());
        payment.sendResultToDelegate(CGPayment.ResultType.PAYINITFAIL, e);
    }

    private void purchaseFail(String methodName, CGError e) {
        logger.logToTerminal(logger.setBuilder()
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .methodName(methodName)
                .eTag("payment-sdk-to-game-callback-buy")
                .currentState("fail")
                .errorCode(e.getErrCode())
                .logs(e.toJsonString())
                .build());
        payment.sendResultToDelegate(CGPayment.ResultType.PURCHASEFAIL, e);
    }
}
