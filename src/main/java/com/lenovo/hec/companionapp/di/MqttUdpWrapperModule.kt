package com.lenovo.hec.companionapp.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

@Module
@InstallIn(SingletonComponent::class)
object MqttUdpWrapperModule {
    @Provides
    fun providesGlobalScope(): CoroutineScope = GlobalScope
}
