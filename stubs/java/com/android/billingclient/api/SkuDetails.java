// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * The stand-in store never makes one; the class is here for the callers' types.
 */
public class SkuDetails {

    private SkuDetails() {
    }

    @NonNull
    public String getSku() {
        return "";
    }

    @NonNull
    public String getPrice() {
        return "";
    }

    @NonNull
    public String getSubscriptionPeriod() {
        return "";
    }
}
