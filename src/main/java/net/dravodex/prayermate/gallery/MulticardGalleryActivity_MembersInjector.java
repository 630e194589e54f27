/*
 * Fills the two injected fields of MulticardGalleryActivity for Dagger. The constructor or create
 * keeps one Provider per dependency. injectMembers then takes a value from each provider and
 * passes it to the matching static setter, which writes straight to the activity's field, so those
 * fields cannot be private. The static setters can also be called alone with values already in
 * hand.
 */
package net.dravodex.prayermate.gallery;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.gallery.usecases.DownloadImageForPrayerPackUseCase;

public final class MulticardGalleryActivity_MembersInjector implements MembersInjector<MulticardGalleryActivity> {
  private final Provider<DownloadImageForPrayerPackUseCase> mDownloadImageForPrayerPackProvider;

  private final Provider<PlayBillingManager> billingManagerProvider;

  public MulticardGalleryActivity_MembersInjector(
      Provider<DownloadImageForPrayerPackUseCase> mDownloadImageForPrayerPackProvider,
      Provider<PlayBillingManager> billingManagerProvider) {
    this.mDownloadImageForPrayerPackProvider = mDownloadImageForPrayerPackProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<MulticardGalleryActivity> create(
      Provider<DownloadImageForPrayerPackUseCase> mDownloadImageForPrayerPackProvider,
      Provider<PlayBillingManager> billingManagerProvider) {
    return new MulticardGalleryActivity_MembersInjector(mDownloadImageForPrayerPackProvider, billingManagerProvider);
  }

  /**
   * Sets the download use case first and then the billing manager. Each provider's get() runs once
   * per call, so whether the activity gets a shared or a new object depends on how that provider
   * is bound.
   */
  @Override
  public void injectMembers(MulticardGalleryActivity instance) {
    injectMDownloadImageForPrayerPack(instance, mDownloadImageForPrayerPackProvider.get());
    injectBillingManager(instance, billingManagerProvider.get());
  }

  public static void injectMDownloadImageForPrayerPack(MulticardGalleryActivity instance,
      DownloadImageForPrayerPackUseCase mDownloadImageForPrayerPack) {
    instance.mDownloadImageForPrayerPack = mDownloadImageForPrayerPack;
  }

  public static void injectBillingManager(MulticardGalleryActivity instance,
      PlayBillingManager billingManager) {
    instance.billingManager = billingManager;
  }
}
