package net.dravodex.prayermate.activities;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import net.dravodex.prayermate.billing.PlayBillingManager;

@QualifierMetadata
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FeedbackActivity_MembersInjector implements MembersInjector<FeedbackActivity> {
  private final Provider<PlayBillingManager> playBillingManagerProvider;

  public FeedbackActivity_MembersInjector(Provider<PlayBillingManager> playBillingManagerProvider) {
    this.playBillingManagerProvider = playBillingManagerProvider;
  }

  public static MembersInjector<FeedbackActivity> create(
      Provider<PlayBillingManager> playBillingManagerProvider) {
    return new FeedbackActivity_MembersInjector(playBillingManagerProvider);
  }

  @Override
  public void injectMembers(FeedbackActivity instance) {
    injectPlayBillingManager(instance, playBillingManagerProvider.get());
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.FeedbackActivity.playBillingManager")
  public static void injectPlayBillingManager(FeedbackActivity instance,
      PlayBillingManager playBillingManager) {
    instance.playBillingManager = playBillingManager;
  }
}
