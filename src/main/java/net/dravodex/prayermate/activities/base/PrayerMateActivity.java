package net.dravodex.prayermate.activities.base;

/**
 * The name Kotlin screens use for the app's base activity. It is PMActivity under another name:
 * everything (theme, passcode check, spinner, getPrayerMateApplication) is inherited from there.
 */
public abstract class PrayerMateActivity extends PMActivity {
}
