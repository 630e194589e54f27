/*
 * Declares the method that injects NewOnboardingActivity's @Inject fields.
 */
package net.dravodex.prayermate.onboarding;

public interface NewOnboardingActivity_GeneratedInjector {
  void injectNewOnboardingActivity(NewOnboardingActivity newOnboardingActivity);
}
