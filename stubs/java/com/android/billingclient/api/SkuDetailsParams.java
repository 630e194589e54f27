// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Keeps the product ids and type in package fields, where the library's class offers getSkusList
 * and getSkuType.
 */
public class SkuDetailsParams {

    final List<String> skusList;
    final String type;

    private SkuDetailsParams(List<String> skusList, String type) {
        this.skusList = skusList;
        this.type = type;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<String> mSkusList;
        private String mType;

        private Builder() {
        }

        @NonNull
        public Builder setSkusList(@NonNull List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        @NonNull
        public Builder setType(@NonNull String type) {
            mType = type;
            return this;
        }

        @NonNull
        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mType);
        }
    }
}
