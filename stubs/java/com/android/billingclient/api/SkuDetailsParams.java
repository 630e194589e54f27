// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public class SkuDetailsParams {

    private SkuDetailsParams() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        @NonNull
        public Builder setSkusList(@NonNull List<String> skusList) {
            return this;
        }

        @NonNull
        public Builder setType(@NonNull String type) {
            return this;
        }

        @NonNull
        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
