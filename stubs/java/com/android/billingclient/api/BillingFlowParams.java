// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class BillingFlowParams {

    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private SkuDetails mSkuDetails;

        private Builder() {
        }

        @NonNull
        public Builder setSkuDetails(@NonNull SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        @NonNull
        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails);
        }
    }
}
