/*
 * Any class that injects DispatcherProvider receives DefaultDispatcherProvider, which Hilt must be
 * able to construct.
 */
package com.lenovo.hec.companionapp.di

import com.lenovo.hec.companionapp.coroutines.dispatchers.DefaultDispatcherProvider
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
interface DispatcherProviderModule {

    @Binds
    fun bindDispatcherProvider(dispatcherProvider: DefaultDispatcherProvider): DispatcherProvider
}
