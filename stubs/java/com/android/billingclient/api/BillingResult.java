// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Holds only a response code; unlike the library's BillingResult, it has no debug message.
 */
public final class BillingResult {

    private final int mResponseCode;

    private BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private int mResponseCode;

        private Builder() {
        }

        @NonNull
        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        @NonNull
        public BillingResult build() {
            return new BillingResult(mResponseCode);
        }
    }
}
