/*
 * Declares the app's dependency-injection graph as a tree of Dagger components. SingletonC is the
 * root, with ActivityRetainedC and ServiceC beneath it; ActivityC and ViewModelC sit under
 * ActivityRetainedC, FragmentC and ViewC under ActivityC, and ViewWithFragmentC under FragmentC. A
 * parent learns about a child only through a builder module in its modules list, whose @Binds maps
 * a Hilt builder interface to the child's nested Builder. Hilt's component managers reach those
 * builders through the entry-point interfaces each component implements, so a child is built from
 * its parent and sees all of its ancestors' bindings. The injector interfaces a component
 * implements decide which classes it can inject.
 */
package net.dravodex.prayermate;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import net.dravodex.prayermate.activities.CreateFromListActivity_GeneratedInjector;
import net.dravodex.prayermate.activities.DropboxLoginActivity_GeneratedInjector;
import net.dravodex.prayermate.activities.FeedbackActivity_GeneratedInjector;
import net.dravodex.prayermate.activities.MainActivity_GeneratedInjector;
import net.dravodex.prayermate.activities.base.PMListActivity_GeneratedInjector;
import net.dravodex.prayermate.add.AddActivity_GeneratedInjector;
import net.dravodex.prayermate.add.AddPageViewModel_HiltModules;
import net.dravodex.prayermate.add.ExploreFragment_GeneratedInjector;
import net.dravodex.prayermate.add.SearchFragment_GeneratedInjector;
import net.dravodex.prayermate.add.SearchViewModel_HiltModules;
import net.dravodex.prayermate.addressbook.AllContactsFragment_GeneratedInjector;
import net.dravodex.prayermate.addressbook.AllContactsViewModel_HiltModules;
import net.dravodex.prayermate.addressbook.ContactsActivity_GeneratedInjector;
import net.dravodex.prayermate.auth.presentation.CreateSharedListActivity_GeneratedInjector;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity_GeneratedInjector;
import net.dravodex.prayermate.auth.presentation.JoinListActivity_GeneratedInjector;
import net.dravodex.prayermate.auth.presentation.PreviewSharedListActivity_GeneratedInjector;
import net.dravodex.prayermate.di.ApplicationModule;
import net.dravodex.prayermate.di.RemoteModule;
import net.dravodex.prayermate.di.SyncingModule;
import net.dravodex.prayermate.di.ViewModelModule;
import net.dravodex.prayermate.di.ViewModelRemoteModule;
import net.dravodex.prayermate.gallery.GalleryActivity_GeneratedInjector;
import net.dravodex.prayermate.gallery.GalleryDetailsActivity_GeneratedInjector;
import net.dravodex.prayermate.gallery.HiltWrapper_Gallery_GalleryEntryPoint;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity_GeneratedInjector;
import net.dravodex.prayermate.gallery.NewGalleryActivity_GeneratedInjector;
import net.dravodex.prayermate.gallery.NewGalleryViewModel_HiltModules;
import net.dravodex.prayermate.groups.ChurchGroupCreationCodeActivity_GeneratedInjector;
import net.dravodex.prayermate.onboarding.DefaultFeedsActivity_GeneratedInjector;
import net.dravodex.prayermate.onboarding.NewOnboardingActivity_GeneratedInjector;
import net.dravodex.prayermate.settings.AdvancedActivity_GeneratedInjector;
import net.dravodex.prayermate.settings.CategorySettingsActivity_GeneratedInjector;
import net.dravodex.prayermate.settings.ListsOverviewActivity_GeneratedInjector;
import net.dravodex.prayermate.settings.NewSubjectActivity_GeneratedInjector;
import net.dravodex.prayermate.settings.ViewPastEntriesActivity_GeneratedInjector;
import net.dravodex.prayermate.settings.patron.PatronActivityViewModel_HiltModules;
import net.dravodex.prayermate.settings.patron.PatronActivity_GeneratedInjector;
import net.dravodex.prayermate.slides.FinalFragment_GeneratedInjector;
import net.dravodex.prayermate.slides.ListFragment_GeneratedInjector;

public final class PrayerMateApplication_HiltComponents {
  /**
   * Serves only as a namespace for the nested modules and components, and the private constructor
   * keeps it from being instantiated.
   */
  private PrayerMateApplication_HiltComponents() {
  }

  /**
   * Listing ActivityRetainedC under subcomponents makes it a child of whichever component includes
   * this module, here SingletonC; every builder module below follows the same pattern.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Lets code that asks for the generic ActivityRetainedComponentBuilder receive
     * ActivityRetainedC.Builder without knowing the concrete type.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Included by ActivityRetainedC, so each activity component is created under a retained
   * component that outlives configuration changes.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also included by ActivityRetainedC, so view-model components share the retained parent with
   * activity components rather than being children of ActivityC.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Included by SingletonC, so services get their component directly from the application root,
   * with no activity in between.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Included by ActivityC, so views built with this component see activity bindings but none from
   * fragments.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Included by ActivityC, making each fragment component a child of its activity's component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Included by FragmentC, so views inside fragments can also see fragment bindings.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ApplicationModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          SyncingModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements PrayerMateApplication_GeneratedInjector,
      HiltWrapper_Gallery_GalleryEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Per-activity child component. An activity can be injected only if its injector interface is
   * listed here, so a new injected activity must be added to this list. RemoteModule's bindings
   * reach activities, fragments and views beneath it, but not ViewModelC, which installs
   * ViewModelRemoteModule instead.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          RemoteModule.class
      }
  )
  public abstract static class ActivityC implements DropboxFileActivity_GeneratedInjector,
      ExportActivity_GeneratedInjector,
      FlutterGroupActivity_GeneratedInjector,
      ImportActivity_GeneratedInjector,
      CreateFromListActivity_GeneratedInjector,
      DropboxLoginActivity_GeneratedInjector,
      FeedbackActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      PMListActivity_GeneratedInjector,
      AddActivity_GeneratedInjector,
      ContactsActivity_GeneratedInjector,
      CreateSharedListActivity_GeneratedInjector,
      GroupMembersActivity_GeneratedInjector,
      JoinListActivity_GeneratedInjector,
      PreviewSharedListActivity_GeneratedInjector,
      GalleryActivity_GeneratedInjector,
      GalleryDetailsActivity_GeneratedInjector,
      MulticardGalleryActivity_GeneratedInjector,
      NewGalleryActivity_GeneratedInjector,
      ChurchGroupCreationCodeActivity_GeneratedInjector,
      DefaultFeedsActivity_GeneratedInjector,
      NewOnboardingActivity_GeneratedInjector,
      AdvancedActivity_GeneratedInjector,
      CategorySettingsActivity_GeneratedInjector,
      ListsOverviewActivity_GeneratedInjector,
      NewSubjectActivity_GeneratedInjector,
      ViewPastEntriesActivity_GeneratedInjector,
      PatronActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // ActivityComponentManager obtains this builder through the ActivityComponentBuilderEntryPoint
    // on ActivityRetainedC, hands it the activity instance, and builds one ActivityC for that
    // activity.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Holds the per-ViewModel bindings: each BindsModule contributes its ViewModel to the map that
   * HiltViewModelFactory reads through ViewModelFactoriesEntryPoint, while the matching KeyModule
   * lives in ActivityRetainedC. Adding an injected ViewModel needs both modules placed this way.
   */
  @Subcomponent(
      modules = {
          AddPageViewModel_HiltModules.BindsModule.class,
          AllContactsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          NewGalleryViewModel_HiltModules.BindsModule.class,
          PatronActivityViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          ViewModelModule.class,
          ViewModelRemoteModule.class
      }
  )
  public abstract static class ViewModelC implements HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      ViewModelComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Survives activity recreation and is the parent of both ActivityC and ViewModelC, so a screen's
   * activity and its ViewModels share these bindings. The KeyModules here give the set of
   * ViewModel classes that HiltViewModelFactory treats as injectable, and the lifecycle module and
   * lifecycle entry point expose the retained lifecycle to this subtree.
   */
  @Subcomponent(
      modules = {
          AddPageViewModel_HiltModules.KeyModule.class,
          AllContactsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          NewGalleryViewModel_HiltModules.KeyModule.class,
          PatronActivityViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          SearchViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      ActivityRetainedComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Has no modules of its own, so services see only singleton bindings and the service instance.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Has no modules of its own and only inherits bindings from ActivityC and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Per-fragment child of ActivityC, and only the five listed fragments have injectors.
   * DefaultViewModelFactories.FragmentEntryPoint lets fragments create injected ViewModels the
   * same way activities do through ActivityEntryPoint.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements ExploreFragment_GeneratedInjector,
      SearchFragment_GeneratedInjector,
      AllContactsFragment_GeneratedInjector,
      FinalFragment_GeneratedInjector,
      ListFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf of the tree with no modules, so it only inherits bindings from FragmentC and its
   * ancestors.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
