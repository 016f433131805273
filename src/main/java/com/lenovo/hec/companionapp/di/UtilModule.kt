package com.lenovo.hec.companionapp.di

import android.content.Context
import android.provider.Settings
import com.google.gson.Gson
import com.lenovo.hec.companionapp.utils.DeviceInfoUtil
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object UtilModule {
    /**
     * The Android id of this device; it names the device on the pairing and discovery topics.
     */
    @Provides
    fun providesDeviceId(@ApplicationContext context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @Provides
    fun providesDeviceInfoUtil(): DeviceInfoUtil = DeviceInfoUtil

    @Provides
    fun providesGson(): Gson = Gson()
}
