// Stand-in for the Google Play Billing Library (com.android.billingclient.api), written for this
// project; not the library's code.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The stand-in store never makes one; the class is here for the callers' types.
 */
public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private Purchase() {
    }

    public int getPurchaseState() {
        return PurchaseState.UNSPECIFIED_STATE;
    }

    @NonNull
    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }

    @Nullable
    public String getOrderId() {
        return null;
    }

    @NonNull
    public String getPurchaseToken() {
        return "";
    }

    public boolean isAcknowledged() {
        return false;
    }
}
