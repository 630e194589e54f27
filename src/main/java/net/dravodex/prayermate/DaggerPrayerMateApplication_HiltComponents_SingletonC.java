/*
 * Builds the app's Hilt dependency graph as a tree of nested component classes, rooted at
 * SingletonCImpl, which Builder creates from an ApplicationContextModule. Each child level has its
 * own builder class that takes the one Android object it needs (holder, activity, fragment, view,
 * service, or saved state plus lifecycle), rejects null at once, and passes references to every
 * ancestor into the new component. Activities, fragments and the application are injected by
 * calling the generated *_MembersInjector static setters with values from the root's shared
 * providers or from fresh factory calls. View models take a separate path: ActivityCImpl publishes
 * the allowed view model names and a ViewModelCBuilder, and ViewModelCImpl maps each name to a
 * SwitchingProvider whose integer id picks the constructor call.
 */
package net.dravodex.prayermate;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import net.dravodex.prayermate.activities.CreateFromListActivity;
import net.dravodex.prayermate.activities.CreateFromListActivity_MembersInjector;
import net.dravodex.prayermate.activities.DropboxLoginActivity;
import net.dravodex.prayermate.activities.DropboxLoginActivity_MembersInjector;
import net.dravodex.prayermate.activities.FeedbackActivity;
import net.dravodex.prayermate.activities.FeedbackActivity_MembersInjector;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.MainActivity_MembersInjector;
import net.dravodex.prayermate.activities.base.PMListActivity;
import net.dravodex.prayermate.add.AddActivity;
import net.dravodex.prayermate.add.AddPageViewModel;
import net.dravodex.prayermate.add.AddPageViewModel_Factory;
import net.dravodex.prayermate.add.AddPageViewModel_HiltModules_KeyModule_ProvideFactory;
import net.dravodex.prayermate.add.ExploreFragment;
import net.dravodex.prayermate.add.SearchFragment;
import net.dravodex.prayermate.add.SearchViewModel;
import net.dravodex.prayermate.add.SearchViewModel_Factory;
import net.dravodex.prayermate.add.SearchViewModel_HiltModules;
import net.dravodex.prayermate.addressbook.AllContactsFragment;
import net.dravodex.prayermate.addressbook.AllContactsViewModel;
import net.dravodex.prayermate.addressbook.AllContactsViewModel_Factory;
import net.dravodex.prayermate.addressbook.AllContactsViewModel_HiltModules_KeyModule_ProvideFactory;
import net.dravodex.prayermate.addressbook.ContactsActivity;
import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;
import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase_Factory;
import net.dravodex.prayermate.auth.presentation.CreateSharedListActivity;
import net.dravodex.prayermate.auth.presentation.CreateSharedListActivity_MembersInjector;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity_MembersInjector;
import net.dravodex.prayermate.auth.presentation.JoinListActivity;
import net.dravodex.prayermate.auth.presentation.JoinListActivity_MembersInjector;
import net.dravodex.prayermate.auth.presentation.PreviewSharedListActivity;
import net.dravodex.prayermate.auth.presentation.PreviewSharedListActivity_MembersInjector;
import net.dravodex.prayermate.auth.usecases.ApproveOrRejectMemberUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.CloseSharedListUseCase;
import net.dravodex.prayermate.auth.usecases.CloseSharedListUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.CreateSharedListForPatronUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.CreateSharedListWithInvitationUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.CreateSharedListWithOrgCodeUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.GetSharedListDetailsUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.GetTokenUseCase;
import net.dravodex.prayermate.auth.usecases.GetTokenUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.JoinSharedListUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.LeaveSharedListUseCase;
import net.dravodex.prayermate.auth.usecases.LeaveSharedListUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.SetMemberPermissionsUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.SubscribeToSecureFeedUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.ValidateCreationCodeUseCase_Factory;
import net.dravodex.prayermate.auth.usecases.ValidateTokenUseCase_Factory;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.di.ApplicationModule_ProvideApplicationFactory;
import net.dravodex.prayermate.di.ApplicationModule_ProvideContentResolverFactory;
import net.dravodex.prayermate.di.ApplicationModule_ProvidePlayBillingManagerFactory;
import net.dravodex.prayermate.di.SyncingModule_ProvideDropboxManagerFactory;
import net.dravodex.prayermate.di.ViewModelModule_ProvideGetContactsUseCaseFactory;
import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase_Factory;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase_Factory;
import net.dravodex.prayermate.feeds.usecases.DownloadFeedLogoUseCase;
import net.dravodex.prayermate.feeds.usecases.DownloadFeedLogoUseCase_Factory;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryActivity_MembersInjector;
import net.dravodex.prayermate.gallery.GalleryDetailsActivity;
import net.dravodex.prayermate.gallery.GalleryDetailsActivity_MembersInjector;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity_MembersInjector;
import net.dravodex.prayermate.gallery.NewGalleryActivity;
import net.dravodex.prayermate.gallery.NewGalleryViewModel;
import net.dravodex.prayermate.gallery.NewGalleryViewModel_Factory;
import net.dravodex.prayermate.gallery.NewGalleryViewModel_HiltModules_KeyModule_ProvideFactory;
import net.dravodex.prayermate.gallery.usecases.DownloadImageForPrayerPackUseCase;
import net.dravodex.prayermate.gallery.usecases.DownloadImageForPrayerPackUseCase_Factory;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase_Factory;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedPetitionsUseCase_Factory;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase_Factory;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase_Factory;
import net.dravodex.prayermate.groups.ChurchGroupCreationCodeActivity;
import net.dravodex.prayermate.groups.ChurchGroupCreationCodeActivity_MembersInjector;
import net.dravodex.prayermate.lists.usecases.DownloadImageForCategoryUseCase_Factory;
import net.dravodex.prayermate.onboarding.DefaultFeedsActivity;
import net.dravodex.prayermate.onboarding.DefaultFeedsActivity_MembersInjector;
import net.dravodex.prayermate.onboarding.NewOnboardingActivity;
import net.dravodex.prayermate.onboarding.NewOnboardingActivity_MembersInjector;
import net.dravodex.prayermate.remote.OkHttpClientRemote_Factory;
import net.dravodex.prayermate.remote.RemoteService;
import net.dravodex.prayermate.settings.AdvancedActivity;
import net.dravodex.prayermate.settings.AdvancedActivity_MembersInjector;
import net.dravodex.prayermate.settings.CategorySettingsActivity;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.settings.NewSubjectActivity;
import net.dravodex.prayermate.settings.NewSubjectActivity_MembersInjector;
import net.dravodex.prayermate.settings.ViewPastEntriesActivity;
import net.dravodex.prayermate.settings.ViewPastEntriesActivity_MembersInjector;
import net.dravodex.prayermate.settings.patron.PatronActivity;
import net.dravodex.prayermate.settings.patron.PatronActivityViewModel;
import net.dravodex.prayermate.settings.patron.PatronActivityViewModel_Factory;
import net.dravodex.prayermate.settings.patron.PatronActivityViewModel_HiltModules_KeyModule_ProvideFactory;
import net.dravodex.prayermate.slides.FinalFragment;
import net.dravodex.prayermate.slides.FinalFragment_MembersInjector;
import net.dravodex.prayermate.slides.ListFragment;
import net.dravodex.prayermate.slides.ListFragment_MembersInjector;
import net.dravodex.prayermate.sync.usecases.SyncAppContentUseCase;
import net.dravodex.prayermate.sync.usecases.SyncAppContentUseCase_Factory;

/**
 * Implements the component tree declared in PrayerMateApplication_HiltComponents. Each *CImpl is
 * one component; a child keeps references to its ancestors and reads their bindings directly.
 *
 * <p>Scoping: the four @Singleton bindings of ApplicationModule and SyncingModule are held in
 * SingletonCImpl behind DoubleCheck, and ActivityRetainedLifecycle is held once per
 * ActivityRetainedCImpl. Everything else is unscoped and built anew for each request, through the
 * matching *_Factory. RemoteService is bound to OkHttpClientRemote by RemoteModule in ActivityC
 * and by ViewModelRemoteModule in ViewModelC.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerPrayerMateApplication_HiltComponents_SingletonC {
  // No instances of the outer class are made; it only namespaces the component classes, and
  // builder() is the entry point.
  private DaggerPrayerMateApplication_HiltComponents_SingletonC() {
  }

  public static Builder builder() {
    // Each call returns a fresh Builder with no module set, so build() fails until
    // applicationContextModule has been supplied.
    return new Builder();
  }

  // Root builder: call applicationContextModule(...) once, then build(); a second call to the
  // setter simply replaces the stored module.
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Preconditions.checkNotNull throws NullPointerException here, so a null module fails at the
      // setter instead of surfacing later inside build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * The application context module is the only module that needs an instance; the others are
     * Kotlin objects, abstract @Binds modules or library modules with static methods.
     */
    public PrayerMateApplication_HiltComponents.SingletonC build() {
      // checkBuilderRequirement throws IllegalStateException naming ApplicationContextModule when
      // the setter was never called.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The new SingletonCImpl builds none of its singletons yet; each is created on the first
      // get() of its DoubleCheck provider.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Created by SingletonCImpl.retainedComponentBuilder; one ActivityRetainedCImpl results per
  // build(), parented only on the singleton component.
  private static final class ActivityRetainedCBuilder implements PrayerMateApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // A null holder fails immediately with NullPointerException rather than at build().
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public PrayerMateApplication_HiltComponents.ActivityRetainedC build() {
      // If savedStateHandleHolder was never set, build() throws IllegalStateException instead of
      // building a component without it.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // Carries both ancestors so the ActivityCImpl it builds can read singleton providers and also
  // create ViewModelCBuilders parented on the retained component.
  private static final class ActivityCBuilder implements PrayerMateApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is rejected here; the activity is required before build() and checked again there.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public PrayerMateApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException when activity(...) was not called first.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Created by ActivityCImpl.fragmentComponentBuilder; the three ancestor references are fixed at
  // construction and only the fragment is set afterwards.
  private static final class FragmentCBuilder implements PrayerMateApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public PrayerMateApplication_HiltComponents.FragmentC build() {
      // The fragment must have been set; otherwise build() throws IllegalStateException.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Reached from FragmentCImpl.viewWithFragmentComponentBuilder, so it holds all four ancestors,
  // fragment included.
  private static final class ViewWithFragmentCBuilder implements PrayerMateApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public PrayerMateApplication_HiltComponents.ViewWithFragmentC build() {
      // build() needs the view set first and throws IllegalStateException without it.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  // Same as the fragment-bound view builder but parented directly on ActivityCImpl, so its
  // component has no fragment ancestor.
  private static final class ViewCBuilder implements PrayerMateApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public PrayerMateApplication_HiltComponents.ViewC build() {
      // Fails with IllegalStateException if view(...) was skipped.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Parent is ActivityRetainedCImpl, not ActivityCImpl, so the component it builds cannot reach
  // activity-level bindings; both setters must be called before build().
  private static final class ViewModelCBuilder implements PrayerMateApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Null handle fails here with NullPointerException.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // Null lifecycle fails here with NullPointerException.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public PrayerMateApplication_HiltComponents.ViewModelC build() {
      // SavedStateHandle is checked first, so if both values are missing the exception names
      // SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // Both values are handed to ViewModelCImpl's constructor, which forwards them to initialize.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Services hang directly off the singleton component, with no retained or activity level in
  // between.
  private static final class ServiceCBuilder implements PrayerMateApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // A null service is rejected with NullPointerException before build().
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public PrayerMateApplication_HiltComponents.ServiceC build() {
      // build() throws IllegalStateException when no service was set.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Declares no injection methods of its own; it keeps the ancestor chain so bindings of any outer
  // level stay reachable from this level.
  private static final class ViewWithFragmentCImpl extends PrayerMateApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Self reference so this component can pass itself to children in the same way the other
     * components do.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  /**
   * Injects the fragments listed in FragmentC. Their use cases are unscoped and built here from
   * the singleton bindings.
   */
  private static final class FragmentCImpl extends PrayerMateApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    /**
     * Nothing is injected for this fragment, nor for the next two: FragmentC declares the methods
     * and Hilt calls them when the fragment attaches, but there are no fields to set.
     */
    @Override
    public void injectExploreFragment(ExploreFragment explorefragment) {
    }

    @Override
    public void injectSearchFragment(SearchFragment searchFragment) {
    }

    @Override
    public void injectAllContactsFragment(AllContactsFragment allContactsFragment) {
    }

    @Override
    public void injectFinalFragment(FinalFragment finalFragment) {
      // The PlayBillingManager comes from the singleton DoubleCheck provider, so this fragment
      // gets the same instance as the application and the activities.
      FinalFragment_MembersInjector.injectPlayBillingManager(finalFragment, singletonCImpl.providePlayBillingManagerProvider.get());
    }

    @Override
    public void injectListFragment(ListFragment listFragment) {
      // Both use cases are built by the parent ActivityCImpl on each call, so every injected
      // ListFragment gets its own instances, each with a fresh GetTokenUseCase.
      ListFragment_MembersInjector.injectCloseSharedList(listFragment, activityCImpl.closeSharedListUseCase());
      ListFragment_MembersInjector.injectLeaveSharedList(listFragment, activityCImpl.leaveSharedListUseCase());
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegating to the parent activity means a fragment sees the same view model key set, and
      // its view models are built by a ViewModelCBuilder parented on the same retained component.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // The new builder receives this fragment component as its fourth ancestor; a fresh builder
      // is returned on each call.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // Declares no injection methods; it keeps references to the singleton, retained and activity
  // components only.
  private static final class ViewCImpl extends PrayerMateApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * Injects the activities listed in ActivityC and supplies the view model keys and factory that
   * DefaultViewModelFactories and HiltViewModelFactory read. Activities whose superclass also has
   * injected fields get those fields through the superclass's members injector.
   */
  private static final class ActivityCImpl extends PrayerMateApplication_HiltComponents.ActivityC {
    /**
     * Retained parent is kept so getHiltInternalFactoryFactory and getViewModelComponentBuilder
     * can parent view model components on it.
     */
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * RemoteModule binds RemoteService to OkHttpClientRemote, unscoped.
     */
    private RemoteService remoteService() {
      // Each call returns a new OkHttpClientRemote, so every use case built below that takes a
      // RemoteService gets its own instance.
      return OkHttpClientRemote_Factory.newInstance();
    }

    private GetTokenUseCase getTokenUseCase() {
      // GetTokenUseCase takes no dependencies; each shared-list and membership use case below
      // receives a fresh one.
      return GetTokenUseCase_Factory.newInstance();
    }

    private FetchContentUseCase fetchContentUseCase() {
      // Example of the unscoped chain: one call builds one OkHttpClientRemote and one
      // FetchContentUseCase around it.
      return FetchContentUseCase_Factory.newInstance(remoteService());
    }

    private FetchGalleryUseCase fetchGalleryUseCase() {
      return FetchGalleryUseCase_Factory.newInstance(remoteService());
    }

    private FetchGalleryFeedUseCase fetchGalleryFeedUseCase() {
      return FetchGalleryFeedUseCase_Factory.newInstance(remoteService());
    }

    private DownloadFeedLogoUseCase downloadFeedLogoUseCase() {
      return DownloadFeedLogoUseCase_Factory.newInstance(remoteService());
    }

    private DownloadImageForPrayerPackUseCase downloadImageForPrayerPackUseCase() {
      // Three objects per call: a new RemoteService, a DownloadFeedLogoUseCase around it, and the
      // prayer pack use case around that.
      return DownloadImageForPrayerPackUseCase_Factory.newInstance(downloadFeedLogoUseCase());
    }

    private ListDropboxFolderUseCase listDropboxFolderUseCase() {
      // The use case is new per call, but the DropboxManager inside it is the single shared
      // instance from SingletonCImpl.
      return ListDropboxFolderUseCase_Factory.newInstance(singletonCImpl.provideDropboxManagerProvider.get());
    }

    private ImportDropboxContentUseCase importDropboxContentUseCase() {
      // Takes the application Context from ApplicationContextModule together with the shared
      // DropboxManager.
      return ImportDropboxContentUseCase_Factory.newInstance(singletonCImpl.applicationContext(), singletonCImpl.provideDropboxManagerProvider.get());
    }

    /**
     * Package-private rather than private so FragmentCImpl can call it when injecting
     * ListFragment.
     */
    CloseSharedListUseCase closeSharedListUseCase() {
      return CloseSharedListUseCase_Factory.newInstance(getTokenUseCase());
    }

    LeaveSharedListUseCase leaveSharedListUseCase() {
      return LeaveSharedListUseCase_Factory.newInstance(getTokenUseCase());
    }

    @Override
    public void injectDropboxFileActivity(DropboxFileActivity dropboxFileActivity) {
      // The activity's DropboxManager field and the manager inside its ListDropboxFolderUseCase
      // are the same singleton object.
      DropboxFileActivity_MembersInjector.injectDropboxManager(dropboxFileActivity, singletonCImpl.provideDropboxManagerProvider.get());
      DropboxFileActivity_MembersInjector.injectListDropboxFolder(dropboxFileActivity, listDropboxFolderUseCase());
    }

    @Override
    public void injectExportActivity(ExportActivity exportActivity) {
      ExportActivity_MembersInjector.injectDropboxManager(exportActivity, singletonCImpl.provideDropboxManagerProvider.get());
    }

    /**
     * Nothing is injected; the method only fulfils the ActivityC interface.
     */
    @Override
    public void injectFlutterGroupActivity(FlutterGroupActivity flutterGroupActivity) {
    }

    @Override
    public void injectImportActivity(ImportActivity importActivity) {
      // All three injected values end up sharing one DropboxManager, since both use cases also
      // take it from the singleton provider.
      ImportActivity_MembersInjector.injectDropboxManager(importActivity, singletonCImpl.provideDropboxManagerProvider.get());
      ImportActivity_MembersInjector.injectImportDropboxContentUseCase(importActivity, importDropboxContentUseCase());
      ImportActivity_MembersInjector.injectListDropboxFolderUseCase(importActivity, listDropboxFolderUseCase());
    }

    @Override
    public void injectCreateFromListActivity(CreateFromListActivity createFromListActivity) {
      // DownloadImageForCategoryUseCase has no helper method and is built inline, wrapping a
      // freshly built DownloadFeedLogoUseCase.
      CreateFromListActivity_MembersInjector.injectDownloadImageForCategory(createFromListActivity, DownloadImageForCategoryUseCase_Factory.newInstance(downloadFeedLogoUseCase()));
      CreateFromListActivity_MembersInjector.injectFetchContent(createFromListActivity, fetchContentUseCase());
    }

    @Override
    public void injectDropboxLoginActivity(DropboxLoginActivity dropboxLoginActivity) {
      // Only the shared DropboxManager is injected into this activity.
      DropboxLoginActivity_MembersInjector.injectDropboxManager(dropboxLoginActivity, singletonCImpl.provideDropboxManagerProvider.get());
    }

    @Override
    public void injectFeedbackActivity(FeedbackActivity feedbackActivity) {
      // Same PlayBillingManager instance as every other injection site in this graph.
      FeedbackActivity_MembersInjector.injectPlayBillingManager(feedbackActivity, singletonCImpl.providePlayBillingManagerProvider.get());
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Eight setters run in this order; everything except the billing manager is built new for
      // this activity, and the sync use case comes from SingletonCImpl instead of this component.
      MainActivity_MembersInjector.injectFetchGalleryFeed(mainActivity, fetchGalleryFeedUseCase());
      MainActivity_MembersInjector.injectBillingManager(mainActivity, singletonCImpl.providePlayBillingManagerProvider.get());
      MainActivity_MembersInjector.injectDownloadImageForPrayerPackUseCase(mainActivity, downloadImageForPrayerPackUseCase());
      MainActivity_MembersInjector.injectMFetchGallery(mainActivity, fetchGalleryUseCase());
      // syncAppContentUseCase is created per call but wraps the singleton PrayerMateApplication.
      MainActivity_MembersInjector.injectMRefreshSync(mainActivity, singletonCImpl.syncAppContentUseCase());
      MainActivity_MembersInjector.injectLeaveSharedList(mainActivity, leaveSharedListUseCase());
      // closeSharedListUseCase is called separately for each of these two setters, so the two
      // fields hold two distinct instances, each with its own GetTokenUseCase.
      MainActivity_MembersInjector.injectCloseSharedListUseCase(mainActivity, closeSharedListUseCase());
      MainActivity_MembersInjector.injectCloseSharedList(mainActivity, closeSharedListUseCase());
    }

    /**
     * This method and the next two inject nothing; they exist because ActivityC declares them.
     */
    @Override
    public void injectPMListActivity(PMListActivity activity) {
    }

    @Override
    public void injectAddActivity(AddActivity addActivity) {
    }

    @Override
    public void injectContactsActivity(ContactsActivity contactsActivity) {
    }

    @Override
    public void injectCreateSharedListActivity(CreateSharedListActivity createSharedListActivity) {
      // The first two setters belong to CreateFromListActivity's injector and fill the fields this
      // activity inherits from it; the remaining five belong to its own injector.
      CreateFromListActivity_MembersInjector.injectDownloadImageForCategory(createSharedListActivity, DownloadImageForCategoryUseCase_Factory.newInstance(downloadFeedLogoUseCase()));
      CreateFromListActivity_MembersInjector.injectFetchContent(createSharedListActivity, fetchContentUseCase());
      // The token validator takes the application Context rather than a GetTokenUseCase.
      CreateSharedListActivity_MembersInjector.injectValidateToken(createSharedListActivity, ValidateTokenUseCase_Factory.newInstance(singletonCImpl.applicationContext()));
      // The three creation use cases each get a separate GetTokenUseCase; none is shared between
      // them.
      CreateSharedListActivity_MembersInjector.injectCreateSharedListWithInvitation(createSharedListActivity, CreateSharedListWithInvitationUseCase_Factory.newInstance(getTokenUseCase()));
      CreateSharedListActivity_MembersInjector.injectCreateSharedListWithOrgCode(createSharedListActivity, CreateSharedListWithOrgCodeUseCase_Factory.newInstance(getTokenUseCase()));
      CreateSharedListActivity_MembersInjector.injectCreateSharedListForPatron(createSharedListActivity, CreateSharedListForPatronUseCase_Factory.newInstance(getTokenUseCase()));
      CreateSharedListActivity_MembersInjector.injectPlayBillingManager(createSharedListActivity, singletonCImpl.providePlayBillingManagerProvider.get());
    }

    @Override
    public void injectGroupMembersActivity(GroupMembersActivity groupMembersActivity) {
      // Both use cases are built fresh for this activity, each wrapping its own GetTokenUseCase.
      GroupMembersActivity_MembersInjector.injectApproveOrRejectMember(groupMembersActivity, ApproveOrRejectMemberUseCase_Factory.newInstance(getTokenUseCase()));
      GroupMembersActivity_MembersInjector.injectSetMemberPermissions(groupMembersActivity, SetMemberPermissionsUseCase_Factory.newInstance(getTokenUseCase()));
    }

    @Override
    public void injectJoinListActivity(JoinListActivity joinListActivity) {
      // A single use case, wrapping a new GetTokenUseCase.
      JoinListActivity_MembersInjector.injectJoinSharedList(joinListActivity, JoinSharedListUseCase_Factory.newInstance(getTokenUseCase()));
    }

    @Override
    public void injectPreviewSharedListActivity(
        PreviewSharedListActivity previewSharedListActivity) {
      // Built from the application Context, like the token and creation-code validators.
      PreviewSharedListActivity_MembersInjector.injectGetSharedListDetails(previewSharedListActivity, GetSharedListDetailsUseCase_Factory.newInstance(singletonCImpl.applicationContext()));
    }

    @Override
    public void injectGalleryActivity(GalleryActivity galleryActivity) {
      // Each use case wraps its own new RemoteService, so the two fields share no network client
      // object.
      GalleryActivity_MembersInjector.injectFetchGalleryUseCase(galleryActivity, fetchGalleryUseCase());
      GalleryActivity_MembersInjector.injectFetchContentUseCase(galleryActivity, fetchContentUseCase());
    }

    @Override
    public void injectGalleryDetailsActivity(GalleryDetailsActivity galleryDetailsActivity) {
      GalleryDetailsActivity_MembersInjector.injectFetchContentUseCase(galleryDetailsActivity, fetchContentUseCase());
      // The subscribe use case is built inline with a fresh GetTokenUseCase.
      GalleryDetailsActivity_MembersInjector.injectSubscribeToFeed(galleryDetailsActivity, SubscribeToSecureFeedUseCase_Factory.newInstance(getTokenUseCase()));
      GalleryDetailsActivity_MembersInjector.injectBillingManager(galleryDetailsActivity, singletonCImpl.providePlayBillingManagerProvider.get());
    }

    @Override
    public void injectMulticardGalleryActivity(MulticardGalleryActivity multicardGalleryActivity) {
      // A new prayer pack download chain plus the shared billing manager.
      MulticardGalleryActivity_MembersInjector.injectMDownloadImageForPrayerPack(multicardGalleryActivity, downloadImageForPrayerPackUseCase());
      MulticardGalleryActivity_MembersInjector.injectBillingManager(multicardGalleryActivity, singletonCImpl.providePlayBillingManagerProvider.get());
    }

    /**
     * Nothing to inject; the method only fulfils ActivityC.
     */
    @Override
    public void injectNewGalleryActivity(NewGalleryActivity newGalleryActivity) {
    }

    @Override
    public void injectChurchGroupCreationCodeActivity(
        ChurchGroupCreationCodeActivity churchGroupCreationCodeActivity) {
      // The validator is constructed from the application Context only.
      ChurchGroupCreationCodeActivity_MembersInjector.injectValidateCreationCode(churchGroupCreationCodeActivity, ValidateCreationCodeUseCase_Factory.newInstance(singletonCImpl.applicationContext()));
    }

    @Override
    public void injectDefaultFeedsActivity(DefaultFeedsActivity defaultFeedsActivity) {
      // A fresh gallery feed use case with its own RemoteService; the onboarding activity below is
      // injected the same way.
      DefaultFeedsActivity_MembersInjector.injectFetchGalleryFeed(defaultFeedsActivity, fetchGalleryFeedUseCase());
    }

    @Override
    public void injectNewOnboardingActivity(NewOnboardingActivity newOnboardingActivity) {
      NewOnboardingActivity_MembersInjector.injectFetchGalleryFeed(newOnboardingActivity, fetchGalleryFeedUseCase());
    }

    @Override
    public void injectAdvancedActivity(AdvancedActivity advancedActivity) {
      // The DropboxManager field and the managers inside both Dropbox use cases are one singleton
      // object.
      AdvancedActivity_MembersInjector.injectDropboxManager(advancedActivity, singletonCImpl.provideDropboxManagerProvider.get());
      AdvancedActivity_MembersInjector.injectImportDropboxContent(advancedActivity, importDropboxContentUseCase());
      AdvancedActivity_MembersInjector.injectListDropboxFolder(advancedActivity, listDropboxFolderUseCase());
      AdvancedActivity_MembersInjector.injectPlayBillingManager(advancedActivity, singletonCImpl.providePlayBillingManagerProvider.get());
    }

    /**
     * This method and the next inject nothing and only fulfil ActivityC.
     */
    @Override
    public void injectCategorySettingsActivity(CategorySettingsActivity categorySettingsActivity) {
    }

    @Override
    public void injectListsOverviewActivity(ListsOverviewActivity listsOverviewActivity) {
    }

    @Override
    public void injectNewSubjectActivity(NewSubjectActivity newSubjectActivity) {
      // These two setters come from GalleryActivity's injector and fill the fields this activity
      // inherits from it.
      GalleryActivity_MembersInjector.injectFetchGalleryUseCase(newSubjectActivity, fetchGalleryUseCase());
      GalleryActivity_MembersInjector.injectFetchContentUseCase(newSubjectActivity, fetchContentUseCase());
      // Here GetContactsUseCase is built straight from its factory with the singleton
      // ContentResolver, whereas ViewModelCImpl obtains it through ViewModelModule's provider
      // method.
      NewSubjectActivity_MembersInjector.injectGetContacts(newSubjectActivity, GetContactsUseCase_Factory.newInstance(singletonCImpl.provideContentResolverProvider.get()));
    }

    @Override
    public void injectViewPastEntriesActivity(ViewPastEntriesActivity viewPastEntriesActivity) {
      // The petitions use case is built inline around a new RemoteService.
      ViewPastEntriesActivity_MembersInjector.injectFetchPetitions(viewPastEntriesActivity, FetchGalleryFeedPetitionsUseCase_Factory.newInstance(remoteService()));
    }

    /**
     * Nothing is injected; PatronActivity's PatronActivityViewModel comes from ViewModelCImpl
     * instead.
     */
    @Override
    public void injectPatronActivity(PatronActivity patronActivity) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call pairs the current key map with a brand-new ViewModelCBuilder, so every view
      // model request can get its own ViewModelCImpl.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * The view models Hilt may build, keyed by class name. Each name comes from a KeyModule in
     * ActivityRetainedC and must match the StringKey of the BindsModule in ViewModelC.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Capacity 5 matches the five puts. Keys are class-name strings, and LazyClassKeyMap matches
      // a Class lookup by its name; a request for AddPageViewModel.class finds the first entry and
      // is allowed, while a class without an entry here is not handled by Hilt's factory.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(5)
          .put(AddPageViewModel_HiltModules_KeyModule_ProvideFactory.provide(), Boolean.TRUE)
          .put(SearchViewModel_HiltModules.KeyModule.provide(), Boolean.TRUE)
          .put(AllContactsViewModel_HiltModules_KeyModule_ProvideFactory.provide(), Boolean.TRUE)
          .put(NewGalleryViewModel_HiltModules_KeyModule_ProvideFactory.provide(), Boolean.TRUE)
          .put(PatronActivityViewModel_HiltModules_KeyModule_ProvideFactory.provide(), Boolean.TRUE)
          .build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder on each call, parented on the retained component rather than on this
      // activity component.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // The fragment builder captures this activity component so fragment injection can reuse its
      // use case helpers.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // Views get a builder with no fragment ancestor, unlike viewWithFragmentComponentBuilder in
      // FragmentCImpl.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }
  }

  /**
   * Builds the view models of the ViewModelC BindsModules. ViewModelC is a sibling of ActivityC,
   * so RemoteService comes from ViewModelRemoteModule and GetContactsUseCase from ViewModelModule.
   */
  private static final class ViewModelCImpl extends PrayerMateApplication_HiltComponents.ViewModelC {
    /**
     * Ancestor references are what SwitchingProvider reads to reach application-level bindings.
     */
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Set once in initialize and not changed afterwards; this and the four providers below are the
     * values of getHiltViewModelMap.
     */
    private Provider<AddPageViewModel> addPageViewModelProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<AllContactsViewModel> allContactsViewModelProvider;

    private Provider<NewGalleryViewModel> newGalleryViewModelProvider;

    private Provider<PatronActivityViewModel> patronActivityViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      // initialize runs from the constructor, so the providers exist before getHiltViewModelMap
      // can be called.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    private RemoteService remoteService() {
      // Same binding as in ActivityCImpl, written out again here; each call makes a new
      // OkHttpClientRemote.
      return OkHttpClientRemote_Factory.newInstance();
    }

    private FetchGalleryUseCase fetchGalleryUseCase() {
      // Each call builds one FetchGalleryUseCase around a new RemoteService.
      return FetchGalleryUseCase_Factory.newInstance(remoteService());
    }

    private GetContactsUseCase getContactsUseCase() {
      // A new use case on each call, built around the single shared ContentResolver.
      return ViewModelModule_ProvideGetContactsUseCaseFactory.provideGetContactsUseCase(singletonCImpl.provideContentResolverProvider.get());
    }

    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // The ids 0 to 4 given here must match the case labels in SwitchingProvider.get; changing
      // one without the other builds the wrong view model or ends in the AssertionError.
      this.addPageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.allContactsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.newGalleryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.patronActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are the name constants of LazyClassKeyProvider, and the raw Provider casts let each
      // typed provider sit in a map of Provider<ViewModel>.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(5)
          .put(LazyClassKeyProvider.net_dravodex_prayermate_add_AddPageViewModel, ((Provider) addPageViewModelProvider))
          .put(LazyClassKeyProvider.net_dravodex_prayermate_add_SearchViewModel, ((Provider) searchViewModelProvider))
          .put(LazyClassKeyProvider.net_dravodex_prayermate_addressbook_AllContactsViewModel, ((Provider) allContactsViewModelProvider))
          .put(LazyClassKeyProvider.net_dravodex_prayermate_gallery_NewGalleryViewModel, ((Provider) newGalleryViewModelProvider))
          .put(LazyClassKeyProvider.net_dravodex_prayermate_settings_patron_PatronActivityViewModel, ((Provider) patronActivityViewModelProvider))
          .build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty, so none of these view models is created through assisted injection.
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * The StringKey values of the BindsModules in ViewModelC.
     */
    private static final class LazyClassKeyProvider {
      /**
       * Each constant is a fully qualified class name and must equal both the KeyModule value in
       * getViewModelKeys and the real class name, since lookups by Class compare against these
       * strings.
       */
      static final String net_dravodex_prayermate_add_AddPageViewModel = "net.dravodex.prayermate.add.AddPageViewModel";

      static final String net_dravodex_prayermate_add_SearchViewModel = "net.dravodex.prayermate.add.SearchViewModel";

      static final String net_dravodex_prayermate_addressbook_AllContactsViewModel = "net.dravodex.prayermate.addressbook.AllContactsViewModel";

      static final String net_dravodex_prayermate_gallery_NewGalleryViewModel = "net.dravodex.prayermate.gallery.NewGalleryViewModel";

      static final String net_dravodex_prayermate_settings_patron_PatronActivityViewModel = "net.dravodex.prayermate.settings.patron.PatronActivityViewModel";
    }

    /**
     * One provider class for all view models; get() builds a new instance each time, and the
     * ViewModelStore keeps it.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Chooses the switch case in get(); fixed at construction.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        // Each case builds the whole dependency chain anew on every call; nothing here is cached.
        switch (id) {
          case 0: // net.dravodex.prayermate.add.AddPageViewModel
          // For id 0: the Application from ApplicationContextModule, a FetchGalleryUseCase around
          // a new OkHttpClientRemote, and a GetContactsUseCase around the singleton
          // ContentResolver.
          return (T) AddPageViewModel_Factory.newInstance(singletonCImpl.application(), viewModelCImpl.fetchGalleryUseCase(), viewModelCImpl.getContactsUseCase());

          case 1: // net.dravodex.prayermate.add.SearchViewModel
          return (T) SearchViewModel_Factory.newInstance(singletonCImpl.application(), viewModelCImpl.getContactsUseCase());

          case 2: // net.dravodex.prayermate.addressbook.AllContactsViewModel
          // AllContactsViewModel takes only the contacts use case, with no Application.
          return (T) AllContactsViewModel_Factory.newInstance(viewModelCImpl.getContactsUseCase());

          case 3: // net.dravodex.prayermate.gallery.NewGalleryViewModel
          return (T) NewGalleryViewModel_Factory.newInstance(singletonCImpl.application(), viewModelCImpl.fetchGalleryUseCase(), viewModelCImpl.getContactsUseCase());

          case 4: // net.dravodex.prayermate.settings.patron.PatronActivityViewModel
          // The patron view model gets the same PlayBillingManager that activities and the
          // application receive.
          return (T) PatronActivityViewModel_Factory.newInstance(singletonCImpl.providePlayBillingManagerProvider.get());

          // Only reached when an id other than 0 to 4 was passed in initialize.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Lives for the retained-activity scope; its only scoped binding is ActivityRetainedLifecycle.
  private static final class ActivityRetainedCImpl extends PrayerMateApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the first get() create the lifecycle and every later get() on this
      // component return that same object; each ActivityRetainedCImpl gets its own.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // A new ActivityCBuilder per call; every activity component built from it shares this
      // retained component.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Calling this repeatedly returns one lifecycle per retained component because of the
      // DoubleCheck wrapper.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same switch-on-id pattern as the other providers, with only id 0 in use.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // The lifecycle comes from Hilt's own LifecycleModule static method, with no argument
          // from this graph.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Only thrown when the provider was made with an id other than 0.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Declares no injection methods; it keeps only the singleton parent.
  private static final class ServiceCImpl extends PrayerMateApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  /**
   * Holds the application-wide bindings. The @Singleton providers of ApplicationModule and
   * SyncingModule are each wrapped in DoubleCheck, so every component shares one instance.
   */
  private static final class SingletonCImpl extends PrayerMateApplication_HiltComponents.SingletonC {
    /**
     * The one module instance the graph needs; applicationContext() and application() read from it
     * on every call.
     */
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * These four fields are assigned once in initialize and then only read; each wraps a
     * DoubleCheck so its value is made once.
     */
    private Provider<PrayerMateApplication> provideApplicationProvider;

    private Provider<ContentResolver> provideContentResolverProvider;

    private Provider<PlayBillingManager> providePlayBillingManagerProvider;

    private Provider<DropboxManager> provideDropboxManagerProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // Called last in the constructor, after applicationContextModule is stored, because the
      // providers call applicationContext() when first used.
      initialize(applicationContextModuleParam);
    }

    /**
     * The @ApplicationContext Context of ApplicationContextModule.
     */
    Context applicationContext() {
      // Unscoped: the module method is called on each use instead of caching the Context.
      return ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule);
    }

    /**
     * The unqualified Application of ApplicationContextModule, which the view models take.
     */
    android.app.Application application() {
      // Unlike provideApplicationProvider, this is not wrapped in DoubleCheck and is read from the
      // module on every call.
      return ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule);
    }

    SyncAppContentUseCase syncAppContentUseCase() {
      // Package-private so ActivityCImpl can build it; a new use case each call, always around the
      // one PrayerMateApplication.
      return SyncAppContentUseCase_Factory.newInstance(provideApplicationProvider.get());
    }

    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Ids 0 to 3 must match the cases in SwitchingProvider.get; nothing is created here, only on
      // first get().
      this.provideApplicationProvider = DoubleCheck.provider(new SwitchingProvider<PrayerMateApplication>(singletonCImpl, 0));
      this.provideContentResolverProvider = DoubleCheck.provider(new SwitchingProvider<ContentResolver>(singletonCImpl, 1));
      this.providePlayBillingManagerProvider = DoubleCheck.provider(new SwitchingProvider<PlayBillingManager>(singletonCImpl, 2));
      this.provideDropboxManagerProvider = DoubleCheck.provider(new SwitchingProvider<DropboxManager>(singletonCImpl, 3));
    }

    @Override
    public void injectPrayerMateApplication(PrayerMateApplication application) {
      // Injecting the application is usually the first get() on the billing provider, creating the
      // instance that every later injection reuses.
      PrayerMateApplication_MembersInjector.injectBillingManager(application, providePlayBillingManagerProvider.get());
    }

    @Override
    public PlayBillingManager provideBillingManager() {
      // Returns the same instance as injectPrayerMateApplication uses.
      return providePlayBillingManagerProvider.get();
    }

    /**
     * FragmentGetContextFixModule only declares the set, and nothing here adds to it, so the fix
     * stays on.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder for each retained scope; the singleton component is the only ancestor passed
      // along.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Service components likewise take only the singleton component as ancestor.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * One class serves all four singleton bindings; DoubleCheck calls get() at most once per id.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        switch (id) {
          case 0: // net.dravodex.prayermate.PrayerMateApplication
          // Every case derives its value from the application Context of ApplicationContextModule.
          return (T) ApplicationModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContext());

          case 1: // android.content.ContentResolver
          return (T) ApplicationModule_ProvideContentResolverFactory.provideContentResolver(singletonCImpl.applicationContext());

          case 2: // net.dravodex.prayermate.billing.PlayBillingManager
          // Reached once only, through the DoubleCheck in initialize, so one PlayBillingManager
          // exists per SingletonCImpl.
          return (T) ApplicationModule_ProvidePlayBillingManagerFactory.providePlayBillingManager(singletonCImpl.applicationContext());

          case 3: // net.dravodex.prayermate.dropbox.DropboxManager
          // The DropboxManager built here is the one shared by all Dropbox use cases and
          // activities.
          return (T) SyncingModule_ProvideDropboxManagerFactory.provideDropboxManager(singletonCImpl.applicationContext());

          // Only thrown when initialize passes an id outside 0 to 3.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
