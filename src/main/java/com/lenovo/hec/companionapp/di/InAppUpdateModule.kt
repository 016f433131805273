/*
 * Exposes the in-app update, permission-acceptance and splash-logo implementations under their
 * interface types. It also builds the Play Core update manager and the executor that Play tasks
 * use. Each interface provider returns its Hilt-built argument unchanged, which works like @Binds
 * inside an object module.
 */
package com.lenovo.hec.companionapp.di

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.tasks.TaskExecutors
import com.lenovo.hec.companionapp.SplashLogo
import com.lenovo.hec.companionapp.appupdate.AppUpdateContract
import com.lenovo.hec.companionapp.auth.presentation.ISplashLogo
import com.lenovo.hec.companionapp.inappupdate.AppUpdate
import com.lenovo.hec.companionapp.inappupdate.InAppUpdateContract
import com.lenovo.hec.companionapp.inappupdate.presenter.InAppUpdatePresenter
import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceChecker
import com.lenovo.hec.companionapp.permissionacceptance.AppPermissionAcceptanceCheckerContract
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.Executor

/**
 * Provides application scoped dependencies
 */

@Module
@InstallIn(SingletonComponent::class)
object InAppUpdateModule {

    /**
     * Consumers ask for AppUpdateContract, and Hilt constructs AppUpdate to fill it.
     */
    @Provides
    fun providesAppUpdate(appUpdate: AppUpdate): AppUpdateContract = appUpdate

    @Provides
    fun providesInAppUpdatePresenter(inAppUpdatePresenter: InAppUpdatePresenter): InAppUpdateContract.InAppUpdatePresenter =
        inAppUpdatePresenter

    /**
     * This is unscoped, so each injection calls the factory for a new AppUpdateManager tied to the
     * application context rather than to an Activity.
     */
    @Provides
    fun providesInAppUpdateManager(@ApplicationContext context: Context): AppUpdateManager =
        AppUpdateManagerFactory.create(context)

    /**
     * The binding is unqualified, so every Executor injected anywhere in the graph resolves to the
     * main-thread executor.
     */
    @Provides
    fun providesPlayServiceExecutor(): Executor = TaskExecutors.MAIN_THREAD

    /**
     * Callers depend only on the contract; AppPermissionAcceptanceChecker must have an injectable
     * constructor.
     */
    @Provides
    fun providesAppPermissionAcceptance(appPermissionAcceptanceChecker: AppPermissionAcceptanceChecker): AppPermissionAcceptanceCheckerContract =
        appPermissionAcceptanceChecker

    /**
     * Lets code that injects ISplashLogo receive the SplashLogo implementation.
     */
    @Provides
    fun providesSplashLogo(
        splashLogo: SplashLogo
    ): ISplashLogo = splashLogo

}
