package com.lenovo.screenshare_plugin_app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.webrtc.EglBase

/**
 * The Dagger module for providing an instance of [EglBase].
 */
@Module
@InstallIn(SingletonComponent::class)
class EglProviderModule {

    /**
     * Provides a singleton instance of [EglBase].
     *
     * [EglBase] is a core part of WebRTC and is used for creating and managing EGL contexts,
     * which are necessary for rendering video.
     *
     * @return A new instance of [EglBase].
     */
    @Provides
    @Singleton
    fun provideEglBase(): EglBase = EglBase.create()
}
