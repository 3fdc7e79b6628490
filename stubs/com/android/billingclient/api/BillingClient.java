// Stand-in for Google Play Billing 3.0 (com.android.billingclient.api.BillingClient) and the Play Store behind it.
// The store answers unpaid: it knows only the products a test puts in `products` and owns only the purchases in
// `purchases`; a purchase flow is paid only for a product id a test put in `payments` (one payment each), else the
// user backs out of it. It keeps each flow it is given in `flows`. Results arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final List<SkuDetails> products = new CopyOnWriteArrayList<>();
    public static final List<String> payments = new CopyOnWriteArrayList<>();
    public static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    public static final List<BillingFlowParams> flows = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        onMain(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (params.skus.contains(details.getSku()) && details.getType().equals(params.type)) {
                found.add(details);
            }
        }
        final BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        onMain(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(result, ready ? found : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        flows.add(params);
        String sku = params.skuDetails.getSku();
        List<Purchase> bought = null;
        BillingResult result;
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        } else if (product(sku) == null) {
            result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable for purchase.");
        } else if (owned(sku) != null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else if (!payments.remove(sku)) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "The user did not pay.");
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18));
                json.put("packageName", activity.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("acknowledged", false);
                json.put("autoRenewing", SkuType.SUBS.equals(product(sku).getType()));
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
                json.put("obfuscatedProfileId", params.obfuscatedProfileId);
                Purchase purchase = signed(json);
                purchases.add(purchase);
                bought = Collections.singletonList(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
            } catch (JSONException e) {
                result = new BillingResult(BillingResponseCode.ERROR, e.getMessage());
            }
        }
        final BillingResult answer = result;
        final List<Purchase> updated = bought;
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(answer, updated);
            }
        });
        return result;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            SkuDetails details = product(purchase.getSku());
            if (skuType.equals(details != null ? details.getType() : SkuType.INAPP)) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(owned);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        Purchase purchase = ownedByToken(params.purchaseToken);
        final BillingResult result;
        if (ready && purchase != null) {
            purchases.remove(purchase);
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = notOwned();
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = ownedByToken(params.purchaseToken);
        BillingResult result = notOwned();
        if (ready && purchase != null) {
            try {
                JSONObject json = new JSONObject(purchase.getOriginalJson());
                json.put("acknowledged", true);
                purchases.set(purchases.indexOf(purchase), signed(json));
                result = new BillingResult(BillingResponseCode.OK, "");
            } catch (JSONException e) {
                result = new BillingResult(BillingResponseCode.ERROR, e.getMessage());
            }
        }
        final BillingResult answer = result;
        onMain(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    /**
     * The store signs a purchase with the SHA-256 of its JSON, Base64-encoded.
     */
    private static Purchase signed(JSONObject json) throws JSONException {
        String text = json.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.getEncoder().encodeToString(digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }

    private static SkuDetails product(String sku) {
        for (SkuDetails details : products) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    private static Purchase owned(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase ownedByToken(String token) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
