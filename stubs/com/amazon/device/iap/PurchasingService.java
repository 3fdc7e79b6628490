// Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap.PurchasingService) and the Appstore
// behind it. It answers unpaid: no Amazon user is signed in unless a test sets `user`, it knows only the products a
// test puts in `products`, a purchase is paid only for a product id a test put in `payments` (one payment each),
// else the user backs out of it; `receipts` holds the receipts not yet fulfilled, `fulfilled` the ids of those
// the app fulfilled. Responses arrive on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PurchasingService {
    public static volatile UserData user;
    public static final List<Product> products = new CopyOnWriteArrayList<>();
    public static final List<String> payments = new CopyOnWriteArrayList<>();
    public static final List<Receipt> receipts = new CopyOnWriteArrayList<>();
    public static final List<String> fulfilled = new CopyOnWriteArrayList<>();

    private static volatile PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final boolean signedIn = user != null;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(signedIn
                        ? UserDataResponse.RequestStatus.SUCCESSFUL : UserDataResponse.RequestStatus.FAILED));
            }
        });
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final Map<String, Product> found = new HashMap<>();
        for (Product product : products) {
            if (skus.contains(product.getSku())) {
                found.put(product.getSku(), product);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(
                        ProductDataResponse.RequestStatus.SUCCESSFUL, found));
            }
        });
        return requestId;
    }

    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final UserData userData = user;
        Receipt receipt = null;
        PurchaseResponse.RequestStatus status;
        if (userData == null) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else if (product(sku) == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (!payments.remove(sku)) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            receipt = new Receipt(UUID.randomUUID().toString(), sku);
            receipts.add(receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }
        final PurchaseResponse response = new PurchaseResponse(requestId, status, receipt, userData);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final UserData userData = user;
        final List<Receipt> unfulfilled = new ArrayList<>(receipts);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(userData != null
                        ? PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL : PurchaseUpdatesResponse.RequestStatus.FAILED,
                        userData, userData != null ? unfulfilled : null));
            }
        });
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        for (Receipt receipt : receipts) {
            if (receipt.getReceiptId().equals(receiptId) && result == FulfillmentResult.FULFILLED) {
                receipts.remove(receipt);
                fulfilled.add(receiptId);
            }
        }
    }

    private static Product product(String sku) {
        for (Product product : products) {
            if (product.getSku().equals(sku)) {
                return product;
            }
        }
        return null;
    }

    private static void answer(Runnable runnable) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
