/*
 * Declares the single method that injects a DefaultFeedsActivity's dependencies.
 */
package net.dravodex.prayermate.onboarding;

public interface DefaultFeedsActivity_GeneratedInjector {
  void injectDefaultFeedsActivity(DefaultFeedsActivity defaultFeedsActivity);
}
