package net.dravodex.prayermate.activities;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import net.dravodex.prayermate.auth.usecases.CloseSharedListUseCase;
import net.dravodex.prayermate.auth.usecases.LeaveSharedListUseCase;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.gallery.usecases.DownloadImageForPrayerPackUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;
import net.dravodex.prayermate.sync.usecases.SyncAppContentUseCase;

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
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider;

  private final Provider<PlayBillingManager> billingManagerProvider;

  private final Provider<DownloadImageForPrayerPackUseCase> downloadImageForPrayerPackUseCaseProvider;

  private final Provider<FetchGalleryUseCase> mFetchGalleryProvider;

  private final Provider<SyncAppContentUseCase> mRefreshSyncProvider;

  private final Provider<LeaveSharedListUseCase> leaveSharedListProvider;

  private final Provider<CloseSharedListUseCase> closeSharedListUseCaseProvider;

  private final Provider<CloseSharedListUseCase> closeSharedListProvider;

  public MainActivity_MembersInjector(Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider,
      Provider<PlayBillingManager> billingManagerProvider,
      Provider<DownloadImageForPrayerPackUseCase> downloadImageForPrayerPackUseCaseProvider,
      Provider<FetchGalleryUseCase> mFetchGalleryProvider,
      Provider<SyncAppContentUseCase> mRefreshSyncProvider,
      Provider<LeaveSharedListUseCase> leaveSharedListProvider,
      Provider<CloseSharedListUseCase> closeSharedListUseCaseProvider,
      Provider<CloseSharedListUseCase> closeSharedListProvider) {
    this.fetchGalleryFeedProvider = fetchGalleryFeedProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.downloadImageForPrayerPackUseCaseProvider = downloadImageForPrayerPackUseCaseProvider;
    this.mFetchGalleryProvider = mFetchGalleryProvider;
    this.mRefreshSyncProvider = mRefreshSyncProvider;
    this.leaveSharedListProvider = leaveSharedListProvider;
    this.closeSharedListUseCaseProvider = closeSharedListUseCaseProvider;
    this.closeSharedListProvider = closeSharedListProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider,
      Provider<PlayBillingManager> billingManagerProvider,
      Provider<DownloadImageForPrayerPackUseCase> downloadImageForPrayerPackUseCaseProvider,
      Provider<FetchGalleryUseCase> mFetchGalleryProvider,
      Provider<SyncAppContentUseCase> mRefreshSyncProvider,
      Provider<LeaveSharedListUseCase> leaveSharedListProvider,
      Provider<CloseSharedListUseCase> closeSharedListUseCaseProvider,
      Provider<CloseSharedListUseCase> closeSharedListProvider) {
    return new MainActivity_MembersInjector(fetchGalleryFeedProvider, billingManagerProvider, downloadImageForPrayerPackUseCaseProvider, mFetchGalleryProvider, mRefreshSyncProvider, leaveSharedListProvider, closeSharedListUseCaseProvider, closeSharedListProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectFetchGalleryFeed(instance, fetchGalleryFeedProvider.get());
    injectBillingManager(instance, billingManagerProvider.get());
    injectDownloadImageForPrayerPackUseCase(instance, downloadImageForPrayerPackUseCaseProvider.get());
    injectMFetchGallery(instance, mFetchGalleryProvider.get());
    injectMRefreshSync(instance, mRefreshSyncProvider.get());
    injectLeaveSharedList(instance, leaveSharedListProvider.get());
    injectCloseSharedListUseCase(instance, closeSharedListUseCaseProvider.get());
    injectCloseSharedList(instance, closeSharedListProvider.get());
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.MainActivity.fetchGalleryFeed")
  public static void injectFetchGalleryFeed(MainActivity instance,
      FetchGalleryFeedUseCase fetchGalleryFeed) {
    instance.fetchGalleryFeed = fetchGalleryFeed;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.MainActivity.billingManager")
  public static void injectBillingManager(MainActivity instance, PlayBillingManager billingManager) {
    instance.billingManager = billingManager;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.MainActivity.downloadImageForPrayerPackUseCase")
  public static void injectDownloadImageForPrayerPackUseCase(MainActivity instance,
      DownloadImageForPrayerPackUseCase downloadImageForPrayerPackUseCase) {
    instance.downloadImageForPrayerPackUseCase = downloadImageForPrayerPackUseCase;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.MainActivity.mFetchGallery")
  public static void injectMFetchGallery(MainActivity instance, FetchGalleryUseCase mFetchGallery) {
    instance.mFetchGallery = mFetchGallery;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.MainActivity.mRefreshSync")
  public static void injectMRefreshSync(MainActivity instance, SyncAppContentUseCase mRefreshSync) {
    instance.mRefreshSync = mRefreshSync;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.MainActivity.leaveSharedList")
  public static void injectLeaveSharedList(MainActivity instance,
      LeaveSharedListUseCase leaveSharedList) {
    instance.leaveSharedList = leaveSharedList;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.MainActivity.closeSharedListUseCase")
  public static void injectCloseSharedListUseCase(MainActivity instance,
      CloseSharedListUseCase closeSharedListUseCase) {
    instance.closeSharedListUseCase = closeSharedListUseCase;
  }

  @InjectedFieldSignature("net.dravodex.prayermate.activities.MainActivity.closeSharedList")
  public static void injectCloseSharedList(MainActivity instance,
      CloseSharedListUseCase closeSharedList) {
    instance.closeSharedList = closeSharedList;
  }
}
