/*
 * Defines the billing contract that callers program against, so that an implementation such as
 * FakeBillingManager can be substituted. Purchases report completion through PurchaseListener,
 * while ownership, price and period queries return synchronously.
 */
package net.dravodex.prayermate.billing

import android.app.Activity

interface PlayBillingManager {

    fun purchaseSubscription(
        activity: Activity,
        productId: String,
        listener: PurchaseListener
    )

    fun purchaseProduct(activity: Activity, productId: String, listener: PurchaseListener)

    fun hasPurchasedProduct(sku: String) : Boolean
    /**
     * Nullable, so callers must handle an absent token.
     */
    val subscriptionToken: String?

    fun queryProductDetailsAsync(productId: String, onDetailsReady: () -> Unit = {})

    fun supportsSubscriptions(): Boolean

    fun hasActiveSubscription(): Boolean
    fun hasOneOffPatronage(): Boolean

    /**
     * Price and period may be null, so callers need a fallback for display.
     */
    fun getSkuPrice(sku: String): String?
    fun getSkuSubscriptionPeriod(sku: String): String?

    interface PurchaseListener {
        // Receives the id of the product whose purchase completed.
        fun onPurchase(productId: String)
    }
}
