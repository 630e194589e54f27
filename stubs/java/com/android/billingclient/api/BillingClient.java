// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A store where nothing can be bought: connecting works, purchase queries find no purchases,
 * product queries list every product asked for (a fixed price; subscriptions renew monthly), and
 * a purchase flow opens and ends with USER_CANCELED. Nothing here ever reports a purchase.
 * Callbacks run on the main looper.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    private static void postToMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(@NonNull final BillingClientStateListener listener) {
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void queryPurchasesAsync(@NonNull String skuType, @NonNull final PurchasesResponseListener listener) {
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), Collections.<Purchase>emptyList());
            }
        });
    }

    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        if (params.skusList != null) {
            String period = SkuType.SUBS.equals(params.type) ? "P1M" : "";
            for (String sku : params.skusList) {
                details.add(new SkuDetails(sku, "$1.99", period));
            }
        }
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * The flow "opens" (logged under the tag BillingClient) and the user backs out: the purchases
     * listener hears USER_CANCELED.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        Log.i("BillingClient", "Purchase flow for " + params.skuDetails.getSku() + " opened; the user cancels it");
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull final AcknowledgePurchaseResponseListener listener) {
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }

    @NonNull
    public BillingResult isFeatureSupported(@NonNull String feature) {
        // Every feature answers OK here, whether or not startConnection was called, whereas the
        // library answers SERVICE_DISCONNECTED when the client is not connected.
        return result(BillingResponseCode.OK);
    }

    public static final class Builder {

        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        @NonNull
        public Builder enablePendingPurchases() {
            return this;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        @NonNull
        public BillingClient build() {
            // The library's build throws IllegalArgumentException when no listener was set or
            // pending purchases were not enabled. This build accepts either case.
            return new BillingClient(mListener);
        }
    }
}
