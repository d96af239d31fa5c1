// Stand-in for the Cast framework (play-services-cast-framework, not served here): the receiver
// application that sessions launch.
package com.google.android.gms.cast.framework;

public final class CastOptions {
    private String receiverApplicationId;

    public String getReceiverApplicationId() { return receiverApplicationId; }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String id) { options.receiverApplicationId = id; return this; }
        public CastOptions build() { return options; }
    }
}
