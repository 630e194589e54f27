/*
 * Simulates billing without a store. One private state value decides what the subscription queries
 * answer and which Snackbar message a purchase attempt shows. Neither purchase method ever calls
 * its listener. The queries read the state directly, so editing that field's initial value is the
 * only way to switch scenarios.
 */
package net.dravodex.prayermate.billing

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject

/**
 * Demonstrates various states of the app by modifying a flag.
 */
@Suppress("unused")
class FakeBillingManager @Inject constructor() : PlayBillingManager {
    /**
     * Each query and purchaseSubscription branch on these three constants, so a new constant must
     * be handled in every when over state.
     */
    private enum class FakeState {
        SUBSCRIPTIONS_NOT_SUPPORTED,
        NOT_SUBSCRIBED,
        ALREADY_SUBSCRIBED,
    }

    /**
     * Change this to test different states.
     */
    private var state = FakeState.NOT_SUBSCRIBED

    override fun purchaseProduct(
        activity: Activity,
        productId: String,
        listener: PlayBillingManager.PurchaseListener
    ) {
        // Shows a message and nothing else; the listener is ignored and state has no effect here.
        showMessage(activity, "Purchase flow for product: $productId")
    }

    override fun purchaseSubscription(
        activity: Activity,
        productId: String,
        listener: PlayBillingManager.PurchaseListener
    ) {
        // For example, with ALREADY_SUBSCRIBED the user sees only the already-subscribed message
        // and no purchase is simulated.
        when (state) {
            FakeState.SUBSCRIPTIONS_NOT_SUPPORTED ->
                showMessage(activity, "Illegal State. Subscriptions not supported.")

            FakeState.NOT_SUBSCRIBED ->
                showMessage(activity, "Purchase flow for subscription: $productId")

            FakeState.ALREADY_SUBSCRIBED ->
                showMessage(activity, "You are already subscribed!")
        }
    }

    /**
     * Always false, so one-off products never appear owned, even when hasOneOffPatronage returns
     * true.
     */
    override fun hasPurchasedProduct(sku: String): Boolean {
        return false
    }

    /**
     * The onDetailsReady callback is never invoked.
     */
    override fun queryProductDetailsAsync(productId: String, onDetailsReady: () -> Unit) {}

    override fun supportsSubscriptions() = when (state) {
        FakeState.SUBSCRIPTIONS_NOT_SUPPORTED -> false
        FakeState.NOT_SUBSCRIBED,
        FakeState.ALREADY_SUBSCRIBED -> true
    }

    override fun hasActiveSubscription() = when (state) {
        FakeState.SUBSCRIPTIONS_NOT_SUPPORTED,
        FakeState.NOT_SUBSCRIBED -> false
        FakeState.ALREADY_SUBSCRIBED -> true
    }

    /**
     * Uses the same mapping as hasActiveSubscription, so ALREADY_SUBSCRIBED reports both a
     * subscription and a one-off patronage.
     */
    override fun hasOneOffPatronage() = when (state) {
        FakeState.SUBSCRIPTIONS_NOT_SUPPORTED,
        FakeState.NOT_SUBSCRIBED -> false
        FakeState.ALREADY_SUBSCRIBED -> true
    }

    /**
     * Any unrecognised sku gets the fallback string rather than null, although the interface
     * allows null.
     */
    override fun getSkuPrice(sku: String) = when (sku) {
        "net.dravodex.prayermate.monthlypatronage" -> "$0.99"
        "net.dravodex.prayermate.annualpatronage" -> "$10.00"
        else -> "$2"
    }

    /**
     * Periods use ISO 8601 duration form; an unknown sku yields an empty string, not null.
     */
    override fun getSkuSubscriptionPeriod(sku: String) = when (sku) {
        "net.dravodex.prayermate.monthlypatronage" -> "P1M"
        "net.dravodex.prayermate.annualpatronage" -> "P1Y"
        else -> ""
    }


    /**
     * Non-null but empty, even when ALREADY_SUBSCRIBED.
     */
    override val subscriptionToken: String
        get() = ""

    private fun showMessage(activity: Activity, msg: String) {
        // Anchors on the root view of the content view; LENGTH_INDEFINITE keeps the message until
        // it is dismissed or replaced.
        Snackbar.make(
            activity.findViewById<View>(android.R.id.content).rootView,
            msg,
            Snackbar.LENGTH_INDEFINITE
        )
            .show()
    }
}
