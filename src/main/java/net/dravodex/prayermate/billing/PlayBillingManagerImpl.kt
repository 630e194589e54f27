/*
 * Wraps the Play Billing client to track which in-app products and patron subscriptions the user
 * owns, to fetch their prices and to launch purchases. Construction first loads owned items cached
 * in shared preferences, then connects. Once setup succeeds, subscription details and both kinds
 * of existing purchases are queried, and initialization is reported only after both purchase
 * queries have returned. A purchase needs initialization, then a details query, then the launched
 * flow; its result arrives in the update listener, which acknowledges, records and persists it,
 * and all paths share the owned-item map and the details cache.
 */
package net.dravodex.prayermate.billing

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PlayBillingManagerImpl @Inject constructor(
    @ApplicationContext private val appContext: Context
) : PlayBillingManager {

    private val sharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
    /**
     * Set once by setClientInitialized and never cleared; purchaseItem refuses to start any
     * purchase until it is true.
     */
    private var hasClientInitialized = false
    /**
     * These two flags let whichever of the two purchase queries returns second trigger
     * initialization, in either order.
     */
    private var hasQueriedProducts = false
    private var hasQueriedSubscriptions = false
    /**
     * Set only from the subscription query; when both subscriptions are returned, whichever SKU is
     * processed last decides the status.
     */
    var activeSubscriptionStatus: SubscriptionStatus = SubscriptionStatus.NONE
        private set
    /**
     * Maps SKU to a stored value: an order ID from the product query, a purchase token after a new
     * purchase, or an empty string for entries loaded from the legacy identifier list. The key
     * alone means owned.
     */
    private val ownedItems = mutableMapOf<String, String>()
    /**
     * Filled by every details query and keyed by SKU, so prices stay null until a query for that
     * SKU has returned.
     */
    private val skuDetailsCache = mutableMapOf<String, SkuDetails>()
    /**
     * Only one listener is held; a later registration replaces it.
     */
    private var onInitializedListener: OnInitializedListener? = null
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, queryResult ->
        when (billingResult.responseCode) {
            // Only PURCHASED entries change state; PENDING ones are only logged and are not
            // recorded as owned.
            BillingClient.BillingResponseCode.OK -> queryResult?.forEach {
                when (it.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        handlePurchase(it)
                        // Runs straight after handlePurchase starts the asynchronous
                        // acknowledgement, so the listener can fire before the purchase is in
                        // ownedItems. Only the first SKU of the purchase is reported.
                        purchaseListener?.onPurchase(it.skus[0])
                    }
                    Purchase.PurchaseState.PENDING -> Log.d("pm-billing", "Pending")
                }
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR -> queryResult?.forEach {

            }
        }
    }
    /**
     * Pending purchases are enabled, so they reach the listener above with PENDING state.
     */
    private val billingClient = BillingClient
        .newBuilder(appContext)
        .enablePendingPurchases()
        .setListener(purchasesUpdatedListener)
        .build()
    /**
     * Counts disconnects over the object's whole life and is never reset after a successful setup.
     */
    private var connectionRetryCount = 0
    private var purchaseListener: PlayBillingManager.PurchaseListener? = null

    init {
        // Cached ownership is loaded before connecting, so hasPurchasedProduct answers from
        // preferences even if the connection never succeeds.
        loadCachedPurchases()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing client successfully set up")
                    // Any response other than OK leaves the client uninitialized, so no purchase
                    // can start.
                    queryDetailsForSubscriptions()
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected")
                // With MAX_RETRIES of 3, the first and second disconnects reconnect with this same
                // listener; on the third the count is 3, not below 3, so retrying stops.
                connectionRetryCount++

                if (connectionRetryCount < MAX_RETRIES) {
                    billingClient.startConnection(this)
                }
            }
        })
    }

    private fun queryDetailsForSubscriptions() {
        // Runs at setup so subscription prices and periods are cached early; product details are
        // fetched only on demand.
        queryDetails(SUBSCRIPTION_SKUS, BillingClient.SkuType.SUBS)
    }

    private fun isProductAlreadyOwned(productId: String): Boolean {
        return ownedItems.containsKey(productId)
    }

    private fun queryPurchases() {
        querySubscriptions()
        queryProductPurchases()
    }

    private fun queryProductPurchases() {
        // Only purchases with a non-blank order ID are recorded, and the order ID, not the
        // purchase token, becomes the stored value. Entries are added but never removed here, so
        // cached items stay owned.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, purchases ->
            purchases.forEach { purchase ->
                purchase.skus.forEach { sku ->
                    if (!purchase.orderId.isNullOrBlank()) {
                        ownedItems[sku] = purchase.orderId!!
                    }
                }
            }
            hasQueriedProducts = true
            if (hasQueriedSubscriptions) {
                setClientInitialized()
            }
        }
    }

    private fun querySubscriptions() {
        // Subscriptions are not added to ownedItems here; only the status is set, and it is left
        // unchanged when the list is empty.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, subscriptions ->
            subscriptions.forEach { subscription ->
                subscription.skus.forEach { sku ->
                    when {
                        sku == IAP_PATRON_SUBSCRIPTION_ANNUAL ->
                            activeSubscriptionStatus = SubscriptionStatus.ANNUAL
                        sku == IAP_PATRON_SUBSCRIPTION_MONTHLY ->
                            activeSubscriptionStatus = SubscriptionStatus.MONTHLY
                    }
                }
            }

            hasQueriedSubscriptions = true
            if (hasQueriedProducts) {
                setClientInitialized()
            }
        }
    }

    private fun setClientInitialized() {
        hasClientInitialized = true
        // If no listener is registered yet, nothing is notified here; setOnInitializedListener
        // catches up by invoking a late listener at once.
        onInitializedListener?.onInitialization()
    }

    interface OnInitializedListener {
        fun onInitialization()
    }

    fun setOnInitializedListener(listener: OnInitializedListener) {
        onInitializedListener = listener
        if (hasClientInitialized) {
            listener.onInitialization()
        }
    }

    private fun loadCachedPurchases() {
        // Without stored tokens, fall back to the legacy list of purchased identifiers
        if (!sharedPrefs.contains("iapPurchaseTokens")) {
            try {
                val purchasesWithoutTokens = JSONArray(
                    sharedPrefs.getString("purchasedIdentifiers", "[]")
                )
                for (i in 0 until purchasesWithoutTokens.length()) {
                    val sku = purchasesWithoutTokens.getString(i)
                    // Legacy entries have no token, so they count as owned but yield an empty
                    // subscription token.
                    ownedItems[sku] = ""
                }
            } catch (ex: JSONException) {
                Log.e(TAG, "Error loading legacy purchases", ex)
            }
        } else {
            try {
                // One JSON object mapping SKU to its stored value, the format savePurchases
                // writes.
                val purchasesWithTokens = JSONObject(
                    sharedPrefs.getString("iapPurchaseTokens", "{}") ?: "{}"
                )
                purchasesWithTokens.keys().forEach { sku ->
                    val purchased = purchasesWithTokens.getString(sku)
                    ownedItems[sku] = purchased
                }
            } catch (ex: JSONException) {
                Log.e(TAG, "Error loading purchases", ex)
            }
        }
    }

    private fun savePurchases() {
        try {
            // The whole map is rewritten on each save, legacy entries with empty values included,
            // so after the first save loadCachedPurchases takes the token branch.
            val value = JSONObject(ownedItems as Map<*, *>).toString()
            Log.v(TAG, "Caching iapPurchaseTokens")

            val editor = sharedPrefs.edit()
            editor.putString("iapPurchaseTokens", value)

            // The legacy identifier list is superseded by the stored tokens
            if (sharedPrefs.contains("purchasedIdentifiers")) {
                editor.remove("purchasedIdentifiers")
            }
            // apply writes to disk asynchronously; the in-memory map is already updated.
            editor.apply()
        } catch (ex: Exception) {
            Log.e(TAG, "Parsing error while saving purchases", ex)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Already acknowledged purchases are skipped, so this path does not add them to
        // ownedItems.
        if (!purchase.isAcknowledged) {
            val acknowledge = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient.acknowledgePurchase(acknowledge) {
                // The callback records the purchase without checking the acknowledgement result.
                addToOwnedItems(purchase)
            }
        }
    }

    private fun addToOwnedItems(purchase: Purchase) {
        // Only the first SKU is stored, under the purchase token.
        val sku = purchase.skus[0]
        ownedItems[sku] = purchase.purchaseToken
        savePurchases()
    }

    override fun hasPurchasedProduct(sku: String) : Boolean {
        return isProductAlreadyOwned(sku)
    }

    override fun hasActiveSubscription(): Boolean {
        return activeSubscriptionStatus != SubscriptionStatus.NONE
    }

    override fun hasOneOffPatronage(): Boolean {
        return hasPurchasedProduct(IAP_PATRON_PRODUCT)
    }

    override val subscriptionToken: String get() {
        if (!hasActiveSubscription()) {
            return ""
        }
        // Annual is checked before monthly, so it wins when both are owned. An active status with
        // neither SKU in ownedItems, such as a subscription found only by the query, yields an
        // empty string.
        SUBSCRIPTION_SKUS.forEach { sku ->
            if (isProductAlreadyOwned(sku)) {
                return getPurchaseTokenForSku(sku)
            }
        }
        return ""
    }

    private fun getPurchaseTokenForSku(sku: String): String {
        return ownedItems[sku] ?: ""
    }

    override fun getSkuPrice(sku: String): String? {
        return skuDetailsCache[sku]?.price
    }

    override fun getSkuSubscriptionPeriod(sku: String): String? {
        return skuDetailsCache[sku]?.subscriptionPeriod
    }

    override fun purchaseProduct(activity: Activity, productId: String, listener: PlayBillingManager.PurchaseListener) {
        purchaseItem(activity, productId, BillingClient.SkuType.INAPP, listener)
    }

    override fun purchaseSubscription(activity: Activity, productId: String, listener: PlayBillingManager.PurchaseListener) {
        purchaseItem(activity, productId, BillingClient.SkuType.SUBS, listener)
    }

    private data class QueuedPurchaseRequest(
        val type: String,
        val productId: String,
        val listener: PlayBillingManager.PurchaseListener
    )

    /**
     * Looks up the details of the given product and launches the purchase flow for it,
     * unless it is already owned or the billing client has not finished initializing.
     */
    private fun purchaseItem(
        activity: Activity,
        productId: String,
        @BillingClient.SkuType type: String,
        listener: PlayBillingManager.PurchaseListener
    ) {
        /**
         * Both early returns are silent: the listener is not called when the product is owned or
         * initialization has not finished.
         */
        if (isProductAlreadyOwned(productId)) return
        if (!hasClientInitialized) return

        /**
         * Stored before the details query; a later call replaces it, so only the latest caller
         * hears of purchases.
         */
        purchaseListener = listener

        queryDetails(productId, type) { skuDetailsList ->
            if (skuDetailsList == null) return@queryDetails
            // The result may hold other SKUs, so the matching one is picked; no match ends the
            // request silently.
            val skuDetails = skuDetailsList
                .firstOrNull { skuDetails -> skuDetails.sku == productId }
                ?: return@queryDetails
            launchPurchaseFlow(activity, skuDetails)
        }
    }

    private fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails): Int {
        val purchaseFlowRequest = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        // purchaseItem ignores this code; the outcome arrives later through
        // purchasesUpdatedListener.
        return billingClient.launchBillingFlow(activity, purchaseFlowRequest).responseCode
    }

    override fun supportsSubscriptions(): Boolean {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK
    }

    override fun queryProductDetailsAsync(productId: String, onDetailsReady: () -> Unit) {
        // onDetailsReady runs whatever the response code, so a following getSkuPrice can still
        // return null.
        queryDetails(productId, BillingClient.SkuType.INAPP) {
            onDetailsReady()
        }
    }

    private fun queryDetails(
        productIds: List<String>,
        @BillingClient.SkuType type: String,
        onResult: (List<SkuDetails>?) -> Unit = {}
    ) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(productIds)
            .setType(type)
            .build()

        // The response code is only logged; a null list still reaches onResult, and new entries
        // overwrite cached ones for the same SKU.
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            Log.i(TAG, "onSkuDetailsResponse ${billingResult.responseCode}")
            skuDetailsList?.forEach { skuDetailsCache[it.sku] = it }

            onResult(skuDetailsList)
        }
    }

    private fun queryDetails(
        productId: String,
        @BillingClient.SkuType type: String,
        onResult: (List<SkuDetails>?) -> Unit = {}
    ) {
        // Wraps the single ID in a list for the batch form, keeping the default no-op callback.
        queryDetails(listOf(productId), type, onResult)
    }

    companion object {
        private const val TAG = "PlayBilling"
        private const val IAP_PATRON_PRODUCT = "net.dravodex.prayermate.patronage"
        private const val IAP_PATRON_SUBSCRIPTION_ANNUAL =
            "net.dravodex.prayermate.annualpatronage"
        private const val IAP_PATRON_SUBSCRIPTION_MONTHLY =
            "net.dravodex.prayermate.monthlypatronage"
        private val SUBSCRIPTION_SKUS = listOf(
            IAP_PATRON_SUBSCRIPTION_ANNUAL,
            IAP_PATRON_SUBSCRIPTION_MONTHLY
        )
        /**
         * Bounds reconnect attempts in onBillingServiceDisconnected.
         */
        private const val MAX_RETRIES = 3
    }
}
