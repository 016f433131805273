/*
 * Tells Hilt which concrete class to inject for each platform API interface across the whole app.
 * Each @Binds method maps an implementation, which the dependency graph must be able to provide,
 * to its interface. @Singleton makes every injection of that interface share one instance for the
 * SingletonComponent's lifetime.
 */
package com.lenovo.hec.app.platform.di

import com.lenovo.hec.app.platform.api.AuthAPI
import com.lenovo.hec.app.platform.api.DeviceAPI
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.app.platform.api.IAppSDKAPI
import com.lenovo.hec.app.platform.api.MessageAPI
import com.lenovo.hec.app.platform.api.PackagesAPI
import com.lenovo.hec.app.platform.api.telemetry.TelemetryAPI
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.lenovo.hec.app.platform.impl.AuthApiImpl
import com.lenovo.hec.app.platform.impl.DeviceApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hec.app.platform.impl.PackagesApiImpl
import com.lenovo.hec.app.platform.impl.TelemetryApiImpl
import com.lenovo.hec.app.platform.impl.WorkaroundMessageApiImpl

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface PlatformModule {

    @Binds
    @Singleton
    fun bindAppSDKApi(impl: AppSDKApiImpl): IAppSDKAPI


    @Binds
    @Singleton
    fun bindHECAppSDKApi(impl: HECAppSDKApiImpl): HECAppSDKAPI

    @Binds
    @Singleton
    fun bindPackagesApi(impl: PackagesApiImpl): PackagesAPI

    /**
     * Callers asking for MessageAPI receive WorkaroundMessageApiImpl, not a class named after
     * MessageAPI.
     */
    @Binds
    @Singleton
    fun bindMessageApi(impl: WorkaroundMessageApiImpl): MessageAPI

    @Binds
    @Singleton
    fun bindAuthApi(impl: AuthApiImpl): AuthAPI

    @Binds
    @Singleton
    fun bindDeviceApi(impl: DeviceApiImpl): DeviceAPI

    /**
     * Routes every TelemetryAPI.record call to the one shared TelemetryApiImpl.
     */
    @Binds
    @Singleton
    fun bindTelemetryApi(impl: TelemetryApiImpl): TelemetryAPI
}
