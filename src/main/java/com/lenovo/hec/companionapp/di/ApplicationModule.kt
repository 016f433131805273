/*
 * Supplies app-wide objects: a private preference store tagged @UserPreferences, and a coroutine
 * scope tagged @ApplicationScope that is built from the injected DispatcherProvider.
 */
package com.lenovo.hec.companionapp.di

import android.content.Context
import android.content.SharedPreferences
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object ApplicationModule {
    /**
     * Android returns one instance per preference name within a process, so every injection shares
     * the same MODE_PRIVATE file named preferences.
     */
    @UserPreferences
    @Provides
    fun providesSharedPreference(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /**
     * This binding is unscoped, so each request builds a new scope. SupervisorJob stops one
     * failing child from cancelling the others.
     */
    @ApplicationScope
    @Provides
    fun providesApplicationScope(dispatcherProvider: DispatcherProvider): CoroutineScope =
        CoroutineScope(SupervisorJob() + dispatcherProvider.io())

    /**
     * The same device id as UtilModule's, which holds the String binding.
     */
    fun providesDeviceId(@ApplicationContext context: Context): String = UtilModule.providesDeviceId(context)
}
