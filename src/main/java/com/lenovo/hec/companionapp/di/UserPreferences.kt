package com.lenovo.hec.companionapp.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Qualifier for the user preferences
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class UserPreferences
