// Stand-in for Play Billing (billing-ktx 7.x, not served here). The client of the stand-in store (PlayStoreStandIn):
// it connects at once, sells the store's one product at its price, and every purchase flow ends
// with the user cancelling, so nothing is bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (this) {
            ready = true;
        }
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public synchronized void endConnection() {
        ready = false;
    }

    /** The product-details API ("fff") is supported once connected. */
    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        return result("fff".equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /** Shows no purchase screen: the user cancels, and the listener hears so. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        PlayStoreStandIn.acknowledge(params.purchaseToken);
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        PlayStoreStandIn.consume(params.purchaseToken);
        responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
    }

    /** OK while connected and the store answers; else SERVICE_DISCONNECTED or SERVICE_UNAVAILABLE. */
    BillingResult connectionResult() {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        return result(PlayStoreStandIn.serviceAvailable() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE);
    }

    /** The ids that the store sells, of those asked for. */
    static List<String> sold(List<String> ids) {
        List<String> sold = new ArrayList<>();
        for (String id : ids) if (PlayStoreStandIn.PRODUCT_ID.equals(id)) sold.add(id);
        return sold;
    }

    static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store: code " + code);
    }
}
