/*
 * Defines the Dagger component tree for the app. SingletonC is the @Singleton root that installs
 * the application modules. Its children are ActivityRetainedC and ServiceC, ActivityRetainedC's
 * children are ActivityC and ViewModelC, ActivityC's children are FragmentC and ViewC, and
 * FragmentC's child is ViewWithFragmentC. Each child is attached by a small builder module that
 * names it in subcomponents and binds its Builder to Hilt's generic builder type, so Hilt's
 * component managers can create it without knowing the concrete class. Each component also extends
 * the generated injector interfaces of the classes it injects, which is how members injection
 * reaches those classes.
 */
package com.lenovo.hec.companionapp;

import com.lenovo.hec.app.platform.di.PlatformModule;
import com.lenovo.hec.companionapp.auth.di.AuthModule;
import com.lenovo.hec.companionapp.auth.presentation.AppPermissionCheckActivity_GeneratedInjector;
import com.lenovo.hec.companionapp.auth.presentation.AuthActivity_GeneratedInjector;
import com.lenovo.hec.companionapp.auth.presentation.AuthViewModel_HiltModules;
import com.lenovo.hec.companionapp.auth.presentation.SplashActivity_GeneratedInjector;
import com.lenovo.hec.companionapp.auth.presentation.SplashViewModel_HiltModules;
import com.lenovo.hec.companionapp.di.ApplicationModule;
import com.lenovo.hec.companionapp.di.DispatcherProviderModule;
import com.lenovo.hec.companionapp.di.InAppUpdateModule;
import com.lenovo.hec.companionapp.di.MqttUdpWrapperModule;
import com.lenovo.hec.companionapp.di.ReposModule;
import com.lenovo.hec.companionapp.di.UtilModule;
import com.lenovo.hec.companionapp.help.presentation.HelpFragmentViewModel_HiltModules;
import com.lenovo.hec.companionapp.help.presentation.HelpFragment_GeneratedInjector;
import com.lenovo.screenshare_plugin_app.ScreenShareActivity_GeneratedInjector;
import com.lenovo.screenshare_plugin_app.di.EglProviderModule;
import com.lenovo.screenshare_plugin_app.di.WebRTCModule;
import com.lenovo.screenshare_plugin_app.domain.ScreenShareViewModel_HiltModules;
import com.lenovo.screenshare_plugin_app.service.ScreenSharePluginService_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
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

/**
 * A collection of Dagger components that are used in a Hilt application.
 */
public final class CompanionApplication_HiltComponents {
  /**
   * Private constructor, so the class cannot be instantiated. It only serves as a namespace for
   * the nested components and modules.
   */
  private CompanionApplication_HiltComponents() {
  }

  /**
   * Installed in SingletonC. This makes ServiceC a child of the root, so services see singleton
   * bindings.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * ServiceComponentManager asks for a ServiceComponentBuilder. This binding routes that request
     * to ServiceC's own builder.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * ServiceC extends the screen-share plugin service's injector, so that service is injected here.
   * It lists no modules, so every binding it uses comes from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ScreenSharePluginService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installed in SingletonC, which makes ActivityRetainedC the first level under the root for
   * activity-related scopes.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC. Each ActivityC therefore sees retained-scope bindings as well
   * as singleton ones.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, not ActivityC. View models can therefore use retained and
   * singleton bindings but nothing bound only at activity level.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, so fragments inherit activity, retained and singleton bindings.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, so views created inside a fragment can reach fragment bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * ViewWithFragmentC is a leaf with no modules and injects no classes itself.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * FragmentC injects HelpFragment. FragmentEntryPoint exposes the default view model factories to
   * fragments, and the ViewWithFragment builder entry point lets fragment-hosted views build their
   * child component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements HelpFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * ViewC is a leaf that installs no modules, so it holds only inherited bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * ActivityC injects five activities: the landing page, permission check, auth, splash and
   * screen-share activities. ActivityCreatorEntryPoint and the default-factory entry point let
   * these activities obtain Hilt view model factories.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements LandingPageActivity2_GeneratedInjector,
      AppPermissionCheckActivity_GeneratedInjector,
      AuthActivity_GeneratedInjector,
      SplashActivity_GeneratedInjector,
      ScreenShareActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Each view model's KeyModule is installed here, and its BindsModule is installed in ViewModelC.
   * The same five view models, Auth, HelpFragment, LandingPageActivity2, ScreenShare and Splash,
   * appear in both lists, and a new view model needs both entries.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HelpFragmentViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          LandingPageActivity2ViewModel_HiltModules.KeyModule.class,
          ScreenShareViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * ViewModelC supplies the view model bindings that HiltViewModelFactory reads through
   * ViewModelFactoriesEntryPoint when it builds a view model.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.BindsModule.class,
          HelpFragmentViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LandingPageActivity2ViewModel_HiltModules.BindsModule.class,
          ScreenShareViewModel_HiltModules.BindsModule.class,
          SplashViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ApplicationModule.class,
          AuthModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          DispatcherProviderModule.class,
          EglProviderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          InAppUpdateModule.class,
          MqttUdpWrapperModule.class,
          PlatformModule.class,
          ReposModule.class,
          UtilModule.class,
          WebRTCModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements CompanionApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
