/*
 * Hilt module in the singleton component that supplies SharedPreferences built from the
 * application context.
 */
package com.lenovo.hec.companionapp.di

import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object OnBoardingModule {

    @Provides
    fun providesSharedPreference(@ApplicationContext context: Context): SharedPreferences {
        // Every injection asks for this same named file, and MODE_PRIVATE limits access to this
        // app.
        return context.getSharedPreferences(
            "on_boarding_preferences",
            Context.MODE_PRIVATE
        )
    }
}
