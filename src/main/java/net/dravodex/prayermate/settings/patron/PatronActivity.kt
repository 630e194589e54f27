/*
 * Shows the patronage purchase screen and keeps its views in step with PatronActivityViewModel.
 * onCreate inflates the binding, wires button clicks to view-model calls or outside links, then
 * observes three LiveData values. The screen state picks which section is visible and what the
 * switch button says. The price label fills the price view, and a non-null message string id opens
 * a dialog. Purchases run through the view model, which is handed this activity to start billing
 * from, and dismissing the dialog finishes the screen.
 */
package net.dravodex.prayermate.settings.patron

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import net.dravodex.prayermate.R
import net.dravodex.prayermate.activities.FeedbackActivity
import net.dravodex.prayermate.activities.base.PMActivityHelper
import net.dravodex.prayermate.activities.base.PrayerMateActivity
import net.dravodex.prayermate.databinding.PatronActivityBinding
import net.dravodex.prayermate.settings.ColourSchemeManager
import net.dravodex.prayermate.settings.patron.PatronActivityViewModel.ScreenState
import net.dravodex.prayermate.util.UriHelper

/** A screen allowing the user to make an in-app purchase to support the app. */
@AndroidEntryPoint
class PatronActivity : Hilt_PatronActivity() {
    /**
     * Assigned in onCreate before any listener or observer reads it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: PatronActivityBinding
    /**
     * Scoped to this activity by viewModels(), so its state survives configuration changes while
     * the binding is re-created.
     */
    private val viewModel: PatronActivityViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PatronActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        PMActivityHelper.enableTitleBackButton(this)

        // Listeners and observers both read binding, so both calls must come after its assignment
        // above.
        setupListeners()
        subscribeUI()
    }

    private fun setupListeners() {
        // The view model does the toggle; the new state comes back through the screenState
        // observer, which then updates this button's text.
        binding.patronageSwitchPeriod.setOnClickListener {
            viewModel.switchDisplayedPatronageFrequency()
        }

        binding.patronageBuy.setOnClickListener {
            // Passes this activity because the billing purchase flow is launched from it.
            viewModel.requestBuyPatronage(this)
        }

        binding.manageSubscriptions.setOnClickListener {
            launchManageSubscriptions()
        }

        binding.patronageReadMore.setOnClickListener {
            launchPrayermateWebsite()
        }
    }

    private fun subscribeUI() {
        // With the activity as lifecycle owner, the current value is delivered again on each
        // start, so sections are re-applied after rotation.
        viewModel.screenState.observe(this) {
            when (it) {
                ScreenState.IS_PATRON -> {
                    binding.patronFeaturesSection.visibility = View.GONE
                    binding.alreadyPatronSection.visibility = View.VISIBLE
                }
                // The button offers the other period: while annual is offered it reads monthly,
                // and the reverse in the next branch.
                ScreenState.OFFER_ANNUAL -> {
                    binding.patronageSwitchPeriod.setText(R.string.Patronage_Select_monthly)
                    binding.patronFeaturesSection.visibility = View.VISIBLE
                    binding.alreadyPatronSection.visibility = View.GONE
                }
                ScreenState.OFFER_MONTHLY -> {
                    binding.patronageSwitchPeriod.setText(R.string.Patronage_Select_annually)
                    binding.patronFeaturesSection.visibility = View.VISIBLE
                    binding.alreadyPatronSection.visibility = View.GONE
                }
                // Both sections are hidden in this state.
                ScreenState.SUBSCRIPTIONS_NOT_SUPPORTED -> {
                    binding.patronFeaturesSection.visibility = View.GONE
                    binding.alreadyPatronSection.visibility = View.GONE
                }
            }
        }
        viewModel.userMessageStringId.observe(this) {
            // Null is the initial value and means no message yet, so no dialog appears until the
            // view model posts a string id.
            if (it != null) {
                showConfirmationMessage(getString(it))
            }
        }
        viewModel.patronagePriceLabel.observe(this) {
            binding.patronagePrice.text = it
        }
    }

    fun launchPrayermateWebsite() {
        prayerMateApplication.analyticsEvent("Patron_read_more")
        val website = Uri.parse("http://prayer-resources.example")
        val intent = Intent(Intent.ACTION_VIEW, website)
        // Checks for a handler first, because startActivity with no matching app throws
        // ActivityNotFoundException; with none, the click does nothing.
        val resolved = packageManager.queryIntentActivities(intent, 0)
        if (resolved.size > 0) {
            startActivity(intent)
        }
    }


    fun launchManageSubscriptions() {
        prayerMateApplication.analyticsEvent("Manage_subscriptions")
        UriHelper.visitSite(
                this,
                Uri.parse("http://play.google.com/store/account/subscriptions")
        )
    }

    /**
     * Reverts to colour scheme 0 only when the current scheme is a paid one; any other scheme is
     * left as it is.
     */
    private fun cancelPatronPrivileges(context: Activity) {
        if (ColourSchemeManager.isPaidScheme(ColourSchemeManager.getColourScheme(context))) {
            ColourSchemeManager.selectColourScheme(context, 0, false)
        }
    }

    private fun showConfirmationMessage(message: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(getString(R.string.Patronage_complete_Title))
        dialog.setMessage(message)
        // Not cancelable, so back presses and outside taps do not close it and the user must pick
        // one of the two buttons.
        dialog.setCancelable(false)
        dialog.setNeutralButton(getString(R.string.Feedback_slide_Join_mailing_list)) {
            _: DialogInterface?, _: Int -> FeedbackActivity.joinMailingList(this, null)
        }
        dialog.setPositiveButton(getString(R.string.Dismiss)) {
            // Dismiss closes the whole screen, while the mailing-list button above leaves it open.
            _: DialogInterface?, _: Int -> finish()
        }
        dialog.create().show()
    }
}
