/*
 * Holds the state of the patronage screen and passes purchases to PlayBillingManager. Construction
 * picks the starting state once. It is IS_PATRON when a subscription is already active, otherwise
 * the period named by the remote config when subscriptions are supported, else
 * SUBSCRIPTIONS_NOT_SUPPORTED. The current ScreenState drives getCurrentPatronageSku, which feeds
 * both the price label and the purchase request, so a state change must be followed by
 * updatePriceLabel. The activity learns of results only through the three exposed LiveData values.
 */
package net.dravodex.prayermate.settings.patron

import android.app.Activity
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Date
import javax.inject.Inject
import net.dravodex.prayermate.PrayerMateApplication
import net.dravodex.prayermate.R
import net.dravodex.prayermate.billing.PlayBillingManager

class PatronActivityViewModel @Inject constructor(
    private val billingManager: PlayBillingManager): AndroidViewModel(PrayerMateApplication.instance) {

    enum class ScreenState {
        IS_PATRON,
        SUBSCRIPTIONS_NOT_SUPPORTED,
        OFFER_ANNUAL,
        OFFER_MONTHLY
    }

    /**
     * Starts at OFFER_ANNUAL, which is also what remains when init meets an unknown product id.
     */
    private val _screenState = MutableLiveData(ScreenState.OFFER_ANNUAL)
    val screenState: LiveData<ScreenState> = _screenState

    /**
     * Holds a string resource id; null means there is nothing to show.
     */
    private val _userMessage = MutableLiveData<Int?>(null)
    val userMessageStringId: LiveData<Int?> = _userMessage

    /**
     * Stays empty until updatePriceLabel finds both a price and a period for the current product.
     */
    private val _patronagePriceLabel = MutableLiveData("")
    val patronagePriceLabel: LiveData<String> = _patronagePriceLabel

    init {
        when {
            hasPurchasedPatronage() -> {
                _screenState.value = ScreenState.IS_PATRON
            }
            isPatronageSupported() -> {
                val config = getApplication<PrayerMateApplication>().firebaseRemoteConfig
                // A missing config or a blank value both fall back to the annual product, e.g. an
                // empty string yields OFFER_ANNUAL.
                val patronIAP = if (config != null) {
                    config.getString("patronage_iap").ifBlank {
                        "net.dravodex.prayermate.annualpatronage"
                    }
                } else {
                    "net.dravodex.prayermate.annualpatronage"
                }
                Log.d("Patron", "With subscriptions, IAP name is $patronIAP")
                // Any other product id keeps the current value, which at this point is the initial
                // OFFER_ANNUAL.
                val offeredFrequency = when (patronIAP) {
                    "net.dravodex.prayermate.annualpatronage" -> ScreenState.OFFER_ANNUAL
                    "net.dravodex.prayermate.monthlypatronage" -> ScreenState.OFFER_MONTHLY
                    else -> screenState.value
                }
                _screenState.value = offeredFrequency
                updatePriceLabel()
            }
            else -> {
                _screenState.value = ScreenState.SUBSCRIPTIONS_NOT_SUPPORTED
                Log.v("Patron", "No subscriptions, IAP name is net.dravodex.prayermate.patronage")
            }
        }
    }

    fun requestBuyPatronage(activity: Activity) {
        // Checked again at tap time, so a subscription that became active after init gets the
        // already-patron message instead of a second purchase.
        if (billingManager.hasActiveSubscription()) {
            _userMessage.postValue(R.string.Patron_already_Title)
        } else {
            val skuToPurchase = getCurrentPatronageSku()
            billingManager.purchaseSubscription(activity, skuToPurchase, object : PlayBillingManager.PurchaseListener {
                // postValue may be called from any thread, so this does not depend on which thread
                // the listener runs on.
                override fun onPurchase(purchaseSku: String) {
                    savePatronagePurchaseDate()
                    _userMessage.postValue(R.string.Patron_already_Body)
                }
            })
        }
    }

    private fun getCurrentPatronageSku() : String = when (screenState.value!!) {
        ScreenState.SUBSCRIPTIONS_NOT_SUPPORTED -> "net.dravodex.prayermate.patronage"
        ScreenState.OFFER_MONTHLY -> "net.dravodex.prayermate.monthlypatronage"
        ScreenState.OFFER_ANNUAL -> "net.dravodex.prayermate.annualpatronage"
        ScreenState.IS_PATRON -> ""
    }

    private fun savePatronagePurchaseDate() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(getApplication())
        val editor = preferences.edit()
        // Stores the purchase time as epoch milliseconds under patronageTimestamp; apply writes in
        // the background without blocking.
        editor.putLong("patronageTimestamp", Date().time)
        editor.apply()
    }

    fun hasPurchasedPatronage() : Boolean {
        return billingManager.hasActiveSubscription()
    }

    fun isPatronageSupported() : Boolean {
        return billingManager.supportsSubscriptions()
    }

    fun switchDisplayedPatronageFrequency() {
        // Only the two offer states flip; IS_PATRON and SUBSCRIPTIONS_NOT_SUPPORTED are kept as
        // they are.
        val selectedSubscriptionPeriod = when (screenState.value!!) {
            ScreenState.OFFER_MONTHLY -> ScreenState.OFFER_ANNUAL
            ScreenState.OFFER_ANNUAL -> ScreenState.OFFER_MONTHLY
            else -> screenState.value!!
        }
        // Setting value directly requires the main thread, which the click listener that calls
        // this runs on.
        _screenState.value =  selectedSubscriptionPeriod

        // Read after the switch, so the event records the newly shown product.
        getApplication<PrayerMateApplication>().analyticsEvent("Switch_IAP_Period", getCurrentPatronageSku())

        updatePriceLabel()
    }

    private fun updatePriceLabel() {
        val app = getApplication<PrayerMateApplication>()
        val skuToPrice = getCurrentPatronageSku()
        val skuSubscriptionPeriod = billingManager.getSkuSubscriptionPeriod(skuToPrice)
        val formattedPrice = billingManager.getSkuPrice(skuToPrice)
        // If either lookup is null the label keeps its previous text, e.g. switching to monthly
        // with no monthly price leaves the annual price showing.
        if (formattedPrice != null && skuSubscriptionPeriod != null) {
            // The period is appended to a resource name, so a period value such as P1M looks up
            // Android_Subscription_period_price_P1M, whose string takes the price as its format
            // argument.
            val labelResId = app.resources.getIdentifier(
                "Android_Subscription_period_price_$skuSubscriptionPeriod",
                "string", "net.dravodex.prayermate")
            val priceLabel = app.getString(labelResId, formattedPrice)
            _patronagePriceLabel.postValue(priceLabel)
        }
    }

    /**
     * Lists the three product ids named in this class.
     */
    val potentialPatronProducts = arrayOf(
        "net.dravodex.prayermate.patronage",
        "net.dravodex.prayermate.annualpatronage",
        "net.dravodex.prayermate.monthlypatronage"
    )
}
