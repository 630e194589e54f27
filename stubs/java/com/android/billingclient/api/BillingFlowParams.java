// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class BillingFlowParams {

    private BillingFlowParams() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        @NonNull
        public Builder setSkuDetails(@NonNull SkuDetails skuDetails) {
            return this;
        }

        @NonNull
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
