// Stand-in for Play Billing (billing-ktx 7.x, not served here). A purchase of the account's history.
package com.android.billingclient.api;

import java.util.List;

public final class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getOriginalJson() { return purchase.getOriginalJson(); }
    public String getSignature() { return purchase.getSignature(); }
    public List<String> getProducts() { return purchase.getProducts(); }

    @Override
    public String toString() { return "PurchaseHistoryRecord. Json: " + purchase.getOriginalJson(); }
}
