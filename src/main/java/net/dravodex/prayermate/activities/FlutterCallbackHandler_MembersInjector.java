package net.dravodex.prayermate.activities;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.gallery.usecases.DownloadImageForPrayerPackUseCase;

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
public final class FlutterCallbackHandler_MembersInjector implements MembersInjector<FlutterCallbackHandler> {
  private final Provider<DownloadImageForPrayerPackUseCase> mDownloadImageForPrayerPackProvider;

  private final Provider<PlayBillingManager> billingManagerProvider;

  public FlutterCallbackHandler_MembersInjector(
      Provider<DownloadImageForPrayerPackUseCase> mDownloadImageForPrayerPackProvider,
      Provider<PlayBillingManager> billingManagerProvider) {
    this.mDownloadImageForPrayerPackProvider = mDownloadImageForPrayerPackProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<FlutterCallbackHandler> create(
      Provider<DownloadImageForPrayerPackUseCase> mDownloadImageForPrayerPackProvider,
      Provider<PlayBillingManager> billingManagerProvider) {
    return new FlutterCallbackHandler_MembersInjector(mDownloadImageForPrayerPackProvider, billingManagerProvider);
  }

  @Override
  public void injectMembers(FlutterCallbackHandler instance) {
    injectMDownloadImageForPrayerPack(instance, mDownloadImageForPrayerPackProvider.get());
    injectBillingManager(instance, billingManagerProvider.get());
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.FlutterCallbackHandler.mDownloadImageForPrayerPack")
  public static void injectMDownloadImageForPrayerPack(FlutterCallbackHandler instance,
      DownloadImageForPrayerPackUseCase mDownloadImageForPrayerPack) {
    instance.mDownloadImageForPrayerPack = mDownloadImageForPrayerPack;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.FlutterCallbackHandler.billingManager")
  public static void injectBillingManager(FlutterCallbackHandler instance,
      PlayBillingManager billingManager) {
    instance.billingManager = billingManager;
  }
}
