package com.lenovo.screenshare_plugin_app.di

import android.app.Application
import com.lenovo.screenshare_plugin_app.rtc.Connection
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import org.webrtc.EglBase

/**
 * The Dagger module for providing WebRTC related dependencies.
 */
@Module
@InstallIn(SingletonComponent::class)
class WebRTCModule {

    /**
     * Provides a singleton instance of [Connection].
     */
    @Provides
    @Singleton
    fun provideConnection(eglBase: EglBase, application: Application): Connection {
        // Both arguments come from the graph, and @Singleton makes one Connection share the single
        // EglBase app-wide.
        return Connection(eglBase, application)
    }

}
