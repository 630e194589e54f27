// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * A product's store listing, as the stand-in store answers it (see BillingClient).
 */
public class SkuDetails {

    private final String mSku;
    private final String mPrice;
    private final String mSubscriptionPeriod;

    SkuDetails(String sku, String price, String subscriptionPeriod) {
        mSku = sku;
        mPrice = price;
        mSubscriptionPeriod = subscriptionPeriod;
    }

    @NonNull
    public String getSku() {
        return mSku;
    }

    @NonNull
    public String getPrice() {
        return mPrice;
    }

    @NonNull
    public String getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }
}
