/*
 * Builds the slide shown when a prayer session ends. It offers fixed links that call through to
 * MainActivity (feedback, rate, help, mailing list, share, credits, patronage), or swaps that
 * panel for a single call-to-action tile. On a user's first session the tile carries a built-in
 * reminder prompt. Otherwise it uses a message from Firebase Remote Config in the form "text|uri",
 * hidden if the user already tapped it or if its link cannot be handled. Tapping the tile opens
 * the link and stores the message in default shared preferences so later sessions suppress it.
 */
package net.dravodex.prayermate.slides;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Inject;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;

public class FinalFragment extends Hilt_FinalFragment {
    public static String TAG = "CTAs";

    /**
     * Filled in by Hilt through FinalFragment_MembersInjector before onCreateView runs, so it can
     * be used straight away there.
     */
    @Inject
    PlayBillingManager playBillingManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read once per view creation; it decides whether a patronage call to action is hidden
        // further down.
        boolean bIsPatron = playBillingManager.hasActiveSubscription();
        Log.v(TAG, "Is Patron already? " + bIsPatron);

        // All the link handlers below call this static activity reference, so it must be set
        // whenever this fragment builds its view.
        final MainActivity mainActivity = MainActivity.mainActivitySingleton;

        View rootView = inflater.inflate(R.layout.final_fragment, container, false);
        View feedbackPanel = rootView.findViewById(R.id.feedback_panel);
        View ctaContainer = rootView.findViewById(R.id.cta_container);

        View feedbackTextView = rootView.findViewById(R.id.feedback_text);
        feedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.feedback(view);
            }
        });
        View rateTextView = rootView.findViewById(R.id.rate_text);
        rateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.rate(view);
            }
        });
        View getHelpTextView = rootView.findViewById(R.id.get_help_text);
        getHelpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.getHelp(view);
            }
        });
        View joinTextView = rootView.findViewById(R.id.join_text);
        joinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.joinMailingList(view);
            }
        });
        View shareTextView = rootView.findViewById(R.id.share_app_text);
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.share(view);
            }
        });
        View creditsTextView = rootView.findViewById(R.id.credits_text);
        creditsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.credits(view);
            }
        });
        View patronageTextView = rootView.findViewById(R.id.patronage_text);
        patronageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.buyPatronage(view);
            }
        });
        // The patronage link is removed when billing reports that subscriptions are unsupported,
        // leaving the other links in place.
        if (!playBillingManager.supportsSubscriptions()) {
            // No subscribing possible on this platform
            patronageTextView.setVisibility(View.GONE);
        }

        // When parsing remote config, check if message sent before, don't show message if has already shown

        FirebaseRemoteConfig firebaseRemoteConfig = ((PrayerMateApplication)getActivity().getApplication()).getFirebaseRemoteConfig();

        // These three values describe the call to action. A null or empty message means the
        // regular feedback panel is shown. A non-zero iconResource shows the reminder icon. A
        // non-null actionRequestCode makes the tap start the link for a result.
        String remoteMessageString = null;
        int iconResource = 0;
        Integer actionRequestCode = null;

        // The first-session prompt uses request code 44 and sets the icon flag. It is not checked
        // against the stored last-seen message, so it appears on every first session.
        if (mainActivity.isFirstPrayerSession) {
            remoteMessageString = getString(R.string.First_session_add_reminder);
            actionRequestCode = 44;
            iconResource = 1;
        } else {
            // An empty session_complete_cta falls back to session_complete_message. If both are
            // empty, or there is no remote config, the regular feedback panel is shown.
            if (firebaseRemoteConfig != null) {
                remoteMessageString = firebaseRemoteConfig.getString("session_complete_cta");
                if (remoteMessageString == null || remoteMessageString.length() == 0) {
                    // The CTA may be empty, but continue to use the main message text
                    remoteMessageString = firebaseRemoteConfig.getString("session_complete_message");
                }
            } else {
                remoteMessageString = "";
            }
            // Suppresses a remote message the user already tapped, using the case-insensitive
            // comparison in hasSeenMessageBefore.
            if (remoteMessageString != null &&
                    remoteMessageString.length() > 0 &&
                    hasSeenMessageBefore(remoteMessageString)) {
                Log.v(TAG, "Remote config message has seen message already");
                remoteMessageString = null;
            }
        }

        Log.v(TAG, "Remote config message is " + remoteMessageString);

        String actionMessage;
        Uri actionUri;
        // Final copies taken before any reassignment, so the click listener keeps the original
        // request code and the unsplit message string.
        final Integer messageRequestCode = actionRequestCode;
        final String actionRemoteMessageString = remoteMessageString;
        if (remoteMessageString != null && remoteMessageString.length() > 0) {
            Pair<String, Uri> sessionCompleteMessageData = decodeSessionCompleteMessage(remoteMessageString);
            actionMessage = sessionCompleteMessageData.first;
            actionUri = sessionCompleteMessageData.second;
            // Only links using the app's own prayermate scheme are vetted here. Other schemes pass
            // through and are checked when tapped, by whether any activity can open them.
            if (actionUri != null && "prayermate".equals(actionUri.getScheme())) {
                if (!PrayerMateURLHandler.canHandleUrl(actionUri)) {
                    Log.v(TAG, "Unable to handle PrayerMate CTA URL " + actionUri);
                    remoteMessageString = null;
                    actionMessage = null;
                    actionUri = null;
                } else if (PrayerMateURLHandler.getUrlType(actionUri) == PrayerMateURLHandler.EnumPrayerMateURLType.kPatronageUrlType &&
                        bIsPatron) {
                    // A patron is not asked to become a patron again, so a patronage link is
                    // dropped when billing reports an active subscription.
                    Log.v(TAG, "Hide duplicate Patronage URL " + actionUri);
                    remoteMessageString = null;
                    actionMessage = null;
                    actionUri = null;
                }
            }
        } else {
            actionMessage = null;
            actionUri = null;
        }

        // An empty text part, as in "|uri", also falls back to the regular feedback panel, even
        // though a link was decoded.
        if (actionMessage == null || actionMessage.length() == 0) {
            // Display regular feedback section
            ctaContainer.setVisibility(View.GONE);
            feedbackPanel.setVisibility(View.VISIBLE);
        } else {
            Log.v(TAG, "Remote config display message is " + actionMessage);
            // Display alternate action section
            TextView actionTextView = (TextView)ctaContainer.findViewById(R.id.add_subjects_prompt);
            // The message text is treated as HTML, so markup in the remote config string is
            // rendered as styled text.
            actionTextView.setText(Html.fromHtml(actionMessage), TextView.BufferType.SPANNABLE);
            ctaContainer.setVisibility(View.VISIBLE);
            feedbackPanel.setVisibility(View.GONE);
            ImageView iconView = (ImageView)ctaContainer.findViewById(R.id.action_reminder_icon);
            iconView.setVisibility(iconResource == 0 ? View.GONE : View.VISIBLE);

            final String currentMessage = actionMessage;
            final Uri ctaUrl = actionUri;
            View actionTile = ctaContainer.findViewById(R.id.action_container);
              actionTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performMessageAction(currentMessage, ctaUrl, messageRequestCode);
                    // The message is only recorded as seen when tapped. An untapped message keeps
                    // appearing at the end of each session until it changes in remote config.
                    setHasSeenMessageBefore(actionRemoteMessageString);
                }
            });



        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Splits on the first literal bar. For example, "Pray daily|x:y" gives the text "Pray daily"
     * and the URI "x:y". Both "Pray daily" and "Pray daily|" give a null URI, because split drops
     * the empty trailing part, and any parts after the second are ignored.
     */
    protected Pair<String, Uri> decodeSessionCompleteMessage(String message) {
        String[] parts = message.split("\\|");
        if (parts.length > 1 && parts[1].length() > 0) {
            return new Pair<String, Uri>(parts[0], Uri.parse(parts[1]));
        } else {
            return new Pair<String, Uri>(parts[0], null);
        }
    }

    /**
     * Does nothing without a URI. Otherwise it logs an analytics event and opens the URI only if
     * some activity can handle the view intent, which avoids a launch that no app could satisfy.
     */
    protected void performMessageAction(String message, Uri actionUri, Integer requestCode) {
        if (actionUri != null) {
            String analyticsMessage = message;
            // Analytics receive at most the first 36 characters. For example, a 50-character
            // message is sent as characters 0 to 35.
            if (analyticsMessage.length() > 36) {
                analyticsMessage = message.substring(0, 36);
            }

            ((PrayerMateApplication)getActivity().getApplication()).analyticsEvent("Blessing_action", analyticsMessage);
            Intent intent = new Intent(Intent.ACTION_VIEW, actionUri);

            int handlerCount = getActivity().getPackageManager().queryIntentActivities(intent, 0).size();
            if (handlerCount > 0) {
                // With a request code, the hosting activity starts the link and receives its
                // result; the first-session prompt uses 44 here.
                if (requestCode != null) {
                    getActivity().startActivityForResult(intent, requestCode);

                } else {
                    getActivity().startActivity(intent);

                }
            }

        }
    }

    /**
     * Compares the message with the single stored value, ignoring case. The stored default is
     * empty, so before anything is saved every non-empty message counts as unseen.
     */
    protected boolean hasSeenMessageBefore(String message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        String lastSeenMessage = prefs.getString("last_session_complete_message", "");
        if (lastSeenMessage == null || !lastSeenMessage.equalsIgnoreCase(message)) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites the one stored value, so only the most recently tapped message is remembered.
     * commit() writes the change synchronously before returning.
     */
    protected void setHasSeenMessageBefore(String message) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(("last_session_complete_message"), message);
        editor.commit();
    }


}
