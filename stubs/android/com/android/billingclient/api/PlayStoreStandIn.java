// Stand-in for Play Billing (billing-ktx 7.x, not served here). The store behind BillingClient: its one product,
// and the purchases of this device, of which there are none unless a test records one. Every
// purchase flow ends without a purchase: the user stays unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class PlayStoreStandIn {
    /** The app's one in-app product: its id, price in micros and currency. */
    static final String PRODUCT_ID = "pro_upgrade";
    static final long PRICE_MICROS = 1_990_000L;
    static final String CURRENCY = "USD";

    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean serviceAvailable = true;

    private PlayStoreStandIn() {
    }

    /** For tests only: a purchase as Play would hand it over (its JSON and its signature). */
    public static synchronized void recordPurchase(String originalJson, String signature) {
        purchases.add(new Purchase(originalJson, signature));
    }

    /** For tests only: forgets the recorded purchases. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    /** For tests only: makes the store's queries answer SERVICE_UNAVAILABLE, or answer again. */
    public static synchronized void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    static synchronized boolean serviceAvailable() {
        return serviceAvailable;
    }

    static synchronized List<Purchase> purchases() {
        return new ArrayList<>(purchases);
    }

    static synchronized void acknowledge(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) purchase.acknowledged = true;
        }
    }

    static synchronized void consume(String purchaseToken) {
        purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }
}
