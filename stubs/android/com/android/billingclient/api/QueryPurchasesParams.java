// Stand-in for Play Billing (billing-ktx 7.x, not served here).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        /**
         * Ignored, unlike Play Billing.
         */
        public Builder setProductType(String productType) { return this; }
        public QueryPurchasesParams build() { return new QueryPurchasesParams(); }
    }
}
