// Stand-in for Play Billing (billing-ktx 7.x, not served here).
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    private QueryPurchaseHistoryParams() {
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        /**
         * Ignored, unlike Play Billing.
         */
        public Builder setProductType(String productType) { return this; }
        public QueryPurchaseHistoryParams build() { return new QueryPurchaseHistoryParams(); }
    }
}
